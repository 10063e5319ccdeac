/*
 * Runs one of three static WebRTCModule calls as a Callable, chosen by caseIndex, passing the
 * stored module and peer id. The argument is cast to a ReadableMap, a String or an
 * RTCConfiguration to match the call.
 */
package unnamed;

import com.facebook.react.bridge.ReadableMap;
import com.oney.WebRTCModule.WebRTCModule;

import java.util.concurrent.Callable;

import org.webrtc.PeerConnection;

public final class WebRtcCallable implements Callable {

  public final int caseIndex;

  public final WebRTCModule module;
  public final int peerId;
  public final Object argument;

  public WebRtcCallable(WebRTCModule module, int peerId, Object argument, int caseIndex) {
    this.caseIndex = caseIndex;
    this.module = module;
    this.peerId = peerId;
    this.argument = argument;
  }

  @Override
  public final Object call() {
    // Any caseIndex other than 0 or 1 takes the configuration path, so the argument must then be
    // an RTCConfiguration.
    switch (this.caseIndex) {
      case 0:
        return WebRTCModule.f(module, peerId, (ReadableMap) argument);
      case 1:
        return WebRTCModule.E(peerId, module, (String) argument);
      default:
        return WebRTCModule.p(module, peerId, (PeerConnection.RTCConfiguration) argument);
    }
  }
}
