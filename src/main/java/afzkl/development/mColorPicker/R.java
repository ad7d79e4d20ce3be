package afzkl.development.mColorPicker;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020005;
    }
    public static final class id {
        public static final int cancel_button=0x7f090004;
        public static final int color_picker_view=0x7f090000;
        public static final int new_color_panel=0x7f090002;
        public static final int ok_button=0x7f090003;
        public static final int old_color_panel=0x7f090001;
    }
    public static final class layout {
        public static final int activity_color_picker=0x7f030000;
        public static final int dialog_color_picker=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class xml {
        public static final int main=0x7f040001;
    }
}
