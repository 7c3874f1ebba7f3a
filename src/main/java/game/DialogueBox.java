package game;

/**
 * Shows the field's queued lines in the popup, one at a time.
 */
public final class DialogueBox {
    private ActionController controller;
    private BattleField field;

    public final void init(ActionController controller, BattleField field) {
        this.controller = controller;
        this.field = field;
    }

    /**
     * Shows the next line, if any, and stops the hero while it talks.
     */
    public final void update() {
        if (field.lines.isEmpty()) {
            return;
        }
        Object[] line = (Object[]) field.lines.elementAt(0);
        field.lines.removeElementAt(0);
        field.popup.show((String[]) line[0], ((Integer) line[1]).intValue());
        controller.stop();
    }
}
