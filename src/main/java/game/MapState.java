package game;

/**
 * The mode of the stage and the record kept with the saved progress.
 */
public final class MapState {
    /** True on the ground, false on the flying stages. */
    public boolean normalMode = true;
    public final Record record = new Record();

    public static final class Record {
        /** The enemies defeated. */
        public int value = 0;
    }
}
