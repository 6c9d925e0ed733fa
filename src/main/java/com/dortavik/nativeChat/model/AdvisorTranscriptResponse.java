package com.dortavik.nativeChat.model;

import org.json.JSONArray;

/**
 * The last conversation with an advisor: objects with "text" and "speakerId".
 */
public final class AdvisorTranscriptResponse {
    public JSONArray Transcripts;
}
