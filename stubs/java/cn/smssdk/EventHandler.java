// Stand-in for SMSSDK's result listener (cn.smssdk.EventHandler).
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
