/*
 * Implements AudioDeviceModule by passing speaker and microphone mute calls to static setters on
 * the voiceengine track and record classes, with no native module behind it.
 */
package tvi.webrtc.audio;

import tvi.webrtc.voiceengine.WebRtcAudioRecord;
import tvi.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * Audio device module that delegates to the legacy voiceengine Java implementation.
 *
 * @deprecated
 */
@Deprecated
public class LegacyAudioDeviceModule implements AudioDeviceModule {
  public static AudioDeviceModule Create() {
    return new LegacyAudioDeviceModule();
  }

  @Override
  public void setSpeakerMute(boolean mute) {
    WebRtcAudioTrack.setSpeakerMute(mute);
  }

  @Override
  public void setMicrophoneMute(boolean mute) {
    WebRtcAudioRecord.setMicrophoneMute(mute);
  }
  
  @Override
  public long getNativeAudioDeviceModulePointer() {
    // Always returns zero, as this class holds no native module.
    return 0;
  }

  @Override
  public void release() {
  }

}
