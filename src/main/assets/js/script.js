// Injected by HybridFunnel after each page: the funnel page hands its events to the app by calling
// nativeEvent(name, data), or by posting {event, data} to the window.
window.nativeEvent = function (event, data) {
  if (window.interfaceObject) {
    window.interfaceObject.handleEvent(String(event), typeof data === 'string' ? data : JSON.stringify(data || {}));
  }
};
window.addEventListener('message', function (e) {
  if (e.data && e.data.event) {
    window.nativeEvent(e.data.event, e.data.data);
  }
});
