package no.ob.common;

public final class R {

    public static final class string {
        public static final int Filename = 2131296268;
        public static final int Print = 2131296300;
        public static final int PrintChoose = 2131296301;
        private string() {
        }
    }

    public static final class menu {
        public static final int helpmenu = 2131165184;
        private menu() {
        }
    }

    public static final class layout {
        public static final int dbmain = 2131099649;
        public static final int dbrow = 2131099650;
        public static final int editdlg = 2131099651;
        public static final int filedir = 2131099653;
        public static final int filerow = 2131099654;
        public static final int help = 2131099656;
        public static final int okdlg = 2131099664;
        public static final int savedialog = 2131099665;
        public static final int spinnerdlg = 2131099666;
        private layout() {
        }
    }

    public static final class id {
        public static final int cancel = 2131034116;
        public static final int dbitem = 2131034120;
        public static final int dir = 2131034122;
        public static final int edit = 2131034123;
        public static final int filename = 2131034125;
        public static final int help = 2131034130;
        public static final int image = 2131034131;
        public static final int list = 2131034135;
        public static final int ok = 2131034139;
        public static final int print = 2131034141;
        public static final int spinner = 2131034147;
        public static final int statement = 2131034149;
        public static final int text = 2131034151;
        private id() {
        }
    }

    public static final class drawable {
        public static final int checkdrawer = 2130968586;
        public static final int chkdrwoff = 2130968587;
        public static final int chkdrwon = 2130968588;
        public static final int cloud = 2130968589;
        public static final int delete = 2130968591;
        public static final int doc = 2130968592;
        public static final int edit = 2130968594;
        public static final int folder = 2130968596;
        public static final int help = 2130968599;
        public static final int information = 2130968602;
        public static final int ok = 2130968608;
        public static final int option = 2130968609;
        public static final int printer3 = 2130968610;
        public static final int quit = 2130968611;
        public static final int search = 2130968616;
        public static final int share = 2130968617;
        private drawable() {
        }
    }

    public static final class color {
        public static final int textColor = 2130903045;
        private color() {
        }
    }

    private R() {
    }
}
