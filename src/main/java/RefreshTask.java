/*
 * Timer task that passes each scheduled run to its ticker's tick method.
 */
import java.util.TimerTask;

class RefreshTask extends TimerTask {
    private final GameTicker owner;

    RefreshTask(GameTicker ticker) {
        this.owner = ticker;
    }

    @Override
    public void run() {
        this.owner.tick();
    }
}
