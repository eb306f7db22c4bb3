package no.ob.common.numberpicker;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static final int timepicker_down_btn = 2130968618;

        public static final int timepicker_down_disabled = 2130968619;

        public static final int timepicker_down_disabled_focused = 2130968620;

        public static final int timepicker_down_normal = 2130968621;

        public static final int timepicker_down_pressed = 2130968622;

        public static final int timepicker_down_selected = 2130968623;

        public static final int timepicker_input = 2130968624;

        public static final int timepicker_input_disabled = 2130968625;

        public static final int timepicker_input_normal = 2130968626;

        public static final int timepicker_input_pressed = 2130968627;

        public static final int timepicker_input_selected = 2130968628;

        public static final int timepicker_up_btn = 2130968629;

        public static final int timepicker_up_disabled = 2130968630;

        public static final int timepicker_up_disabled_focused = 2130968631;

        public static final int timepicker_up_normal = 2130968632;

        public static final int timepicker_up_pressed = 2130968633;

        public static final int timepicker_up_selected = 2130968634;
    }

    public static final class id {

        private id() {}

        public static final int pref_num_picker = 2131034140;

        public static final int decrement = 2131034121;

        public static final int increment = 2131034132;

        public static final int timepicker_input = 2131034153;
    }


    public static final class layout {

        private layout() {}

        public static final int number_picker = 2131099662;

        public static final int number_picker_pref = 2131099663;
    }

}
