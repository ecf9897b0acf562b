/*
 * Pairs a voice message URL with an int position, both set at construction.
 */
package com.obvanor.sns.elements;

public class VoiceNoReadMessage {
	
	public int position;
	public String voiceUrl;
	
	public VoiceNoReadMessage(int position, String voiceUrl) {
		this.position = position;
		this.voiceUrl = voiceUrl;
	}
}
