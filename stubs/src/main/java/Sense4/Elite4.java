// Stand-in for the licence dongle driver: no dongle is present, so nothing is read.
package Sense4;

public class Elite4 {

    private Elite4() {
    }

    public static byte[] readBytesFromElitee4() {
        return new byte[0];
    }
}
