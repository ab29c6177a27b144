package unnamed;

/**
 * The screen a PopupMenu is drawn over: it applies the chosen items and shows their new labels.
 */
public interface ScreenHost {

    boolean handleCommand(CommandItem commandItem, byte commandType);

    void showStatus(Object message);
}
