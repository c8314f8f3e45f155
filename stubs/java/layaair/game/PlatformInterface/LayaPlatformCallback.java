package layaair.game.PlatformInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Laya engine's platform callback: keeps and prints each message that the
 * game side gets.
 */
public class LayaPlatformCallback {
    private static final LayaPlatformCallback instance = new LayaPlatformCallback();

    public final List<String> messages = new ArrayList<>();

    public static LayaPlatformCallback GetInstance() {
        return instance;
    }

    public void LP_SendMessageToPlatformCallback(String message) {
        messages.add(message);
        System.out.println("game side got: " + message);
    }
}
