/*
 * Runs the stand-in API and chat hub by hand: prints their addresses, then sends each line typed
 * on standard input to the connected members as the advisor's side (text, or a JSON object as it
 * is).
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class StandIns {
    public static void main(String[] args) throws Exception {
        ApiServer api = new ApiServer(60 * 60 * 1000L);
        ChatHub hub = new ChatHub();
        System.out.println("API (NativeServiceUrl, ApiServiceUrl, AppApiUrl): " + api.url());
        System.out.println("TokenUrl: " + api.url() + "oauth/loginfortoken");
        System.out.println("Chat hub (session info HostName): " + hub.url());
        System.out.println("Type the advisor's lines; end with Ctrl-D.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            hub.advisorSays(line);
        }
        hub.stop();
        api.stop();
    }
}
