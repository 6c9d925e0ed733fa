package com.dortavik.nativeChat.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advisor's profile as the API answers it; toString gives back the JSON that
 * new Advisor(new JSONObject(text)) reads again.
 */
public final class Advisor extends JSONObject {

    public Advisor(JSONObject json) throws JSONException {
        super(json.toString());
    }

    /**
     * The key as given when present, else with its first letter in lower case ("Id", "id").
     */
    public String getAlternativeKeyWithLowerCase(String key) {
        if (has(key) || key.isEmpty()) {
            return key;
        }
        return Character.toLowerCase(key.charAt(0)) + key.substring(1);
    }

    public String getName() throws JSONException {
        return getString(getAlternativeKeyWithLowerCase("Name"));
    }

    public String getThumbnailImageUrl() throws JSONException {
        return getString(getAlternativeKeyWithLowerCase("ThumbnailImageUrl"));
    }

    public static AdvisorTranscriptResponse getJsonAdvisorFromResponse(String response) throws JSONException {
        AdvisorTranscriptResponse transcriptResponse = new AdvisorTranscriptResponse();
        transcriptResponse.Transcripts = new JSONObject(response).getJSONArray("Transcripts");
        return transcriptResponse;
    }
}
