package androidx.databinding.library;

/**
 * Each field is a compile-time constant, so javac copies its value into every class that reads it;
 * a changed value takes effect there only after those classes are recompiled.
 */
public final class R$id {
    public static final int dataBinding = 0x7f0a0278;
    public static final int action_divider = 0x7f0a00a6;
    public static final int action_image = 0x7f0a00aa;
    public static final int action_text = 0x7f0a00b6;
    public static final int actions = 0x7f0a00b9;
    public static final int async = 0x7f0a0122;
    public static final int blocking = 0x7f0a014e;
    public static final int bottom = 0x7f0a0160;
    public static final int chronometer = 0x7f0a0212;
    public static final int end = 0x7f0a0300;
    public static final int forever = 0x7f0a0393;
    public static final int icon = 0x7f0a03ca;
    public static final int icon_group = 0x7f0a03db;
    public static final int info = 0x7f0a0415;
    public static final int italic = 0x7f0a043f;
    public static final int left = 0x7f0a04bd;
    public static final int line1 = 0x7f0a04bf;
    public static final int line3 = 0x7f0a04c0;
    public static final int none = 0x7f0a0574;
    public static final int normal = 0x7f0a0576;
    public static final int notification_background = 0x7f0a057b;
    public static final int notification_main_column = 0x7f0a0581;
    public static final int notification_main_column_container = 0x7f0a0582;
    public static final int right = 0x7f0a06af;
    public static final int right_icon = 0x7f0a06b0;
    public static final int right_side = 0x7f0a06b1;
    public static final int start = 0x7f0a0771;
    public static final int tag_transition_group = 0x7f0a07ba;
    public static final int tag_unhandled_key_event_manager = 0x7f0a07bb;
    public static final int tag_unhandled_key_listeners = 0x7f0a07bc;
    public static final int text = 0x7f0a07ca;
    public static final int text2 = 0x7f0a07cb;
    public static final int time = 0x7f0a080f;
    public static final int title = 0x7f0a0815;
    public static final int top = 0x7f0a0821;
    /**
     * Declaration order carries no meaning: this field comes last though its value is the
     * smallest. No two fields here share a value, so a lookup by value is unambiguous.
     */
    public static final int action_container = 0x7f0a00a4;
}
