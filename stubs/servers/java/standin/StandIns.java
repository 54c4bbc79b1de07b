package standin;

import java.io.IOException;

/**
 * Starts the two server stand-ins on free ports of this machine and points the app at them
 * through the system properties `instagram.url` and `troy.url`.
 */
public final class StandIns {
    public final InstagramStandIn instagram;
    public final TroyStandIn troy;

    private StandIns(InstagramStandIn instagram, TroyStandIn troy) {
        this.instagram = instagram;
        this.troy = troy;
    }

    public static StandIns start() throws IOException {
        StandIns standIns = new StandIns(InstagramStandIn.start(0), TroyStandIn.start(0));
        System.setProperty("instagram.url", standIns.instagram.url());
        System.setProperty("troy.url", standIns.troy.url());
        return standIns;
    }

    public void stop() {
        instagram.stop();
        troy.stop();
    }
}
