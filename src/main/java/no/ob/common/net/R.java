package no.ob.common.net;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int caption = 0x7f010000;
        public static final int textcolor = 0x7f010001;
        public static final int typeface = 0x7f010002;
    }

    public static final class color {
        private color() {}

        public static final int textColor = 0x7f030005;
    }

    public static final class drawable {
        private drawable() {}

        public static final int alpha = 0x7f040003;
        public static final int alpha48 = 0x7f040004;
        public static final int arrowright48 = 0x7f040005;
        public static final int bold = 0x7f040007;
        public static final int chain = 0x7f040009;
        public static final int checkdrawer = 0x7f04000a;
        public static final int chkdrwoff = 0x7f04000b;
        public static final int chkdrwon = 0x7f04000c;
        public static final int cloud = 0x7f04000d;
        public static final int delete = 0x7f04000f;
        public static final int doc = 0x7f040010;
        public static final int download = 0x7f040011;
        public static final int edit = 0x7f040012;
        public static final int eye = 0x7f040013;
        public static final int folder = 0x7f040014;
        public static final int help = 0x7f040017;
        public static final int image = 0x7f040019;
        public static final int information = 0x7f04001a;
        public static final int italics = 0x7f04001b;
        public static final int ok = 0x7f040020;
        public static final int option = 0x7f040021;
        public static final int printer3 = 0x7f040022;
        public static final int quit = 0x7f040023;
        public static final int redo = 0x7f040024;
        public static final int revert = 0x7f040026;
        public static final int rotate = 0x7f040027;
        public static final int search = 0x7f040028;
        public static final int share = 0x7f040029;
        public static final int underline = 0x7f04003b;
        public static final int undo = 0x7f04003c;
    }

    public static final class id {
        private id() {}

        public static final int alpha = 0x7f050002;
        public static final int bold = 0x7f050003;
        public static final int cancel = 0x7f050004;
        public static final int caption = 0x7f050005;
        public static final int color = 0x7f050006;
        public static final int dbitem = 0x7f050008;
        public static final int dir = 0x7f05000a;
        public static final int edit = 0x7f05000b;
        public static final int filename = 0x7f05000d;
        public static final int find = 0x7f05000e;
        public static final int findstr = 0x7f05000f;
        public static final int help = 0x7f050012;
        public static final int image = 0x7f050013;
        public static final int italic = 0x7f050015;
        public static final int list = 0x7f050017;
        public static final int nocase = 0x7f05001a;
        public static final int ok = 0x7f05001b;
        public static final int print = 0x7f05001d;
        public static final int replace = 0x7f05001f;
        public static final int replaceall = 0x7f050020;
        public static final int replacestr = 0x7f050021;
        public static final int row = 0x7f050022;
        public static final int spinner = 0x7f050023;
        public static final int statement = 0x7f050025;
        public static final int text = 0x7f050027;
        public static final int underline = 0x7f05002a;
        public static final int view = 0x7f05002c;
        public static final int whole = 0x7f05002d;
    }

    public static final class layout {
        private layout() {}

        public static final int alphadlg = 0x7f060000;
        public static final int dbmain = 0x7f060001;
        public static final int dbrow = 0x7f060002;
        public static final int editdlg = 0x7f060003;
        public static final int filedir = 0x7f060005;
        public static final int filerow = 0x7f060006;
        public static final int findreplacedlg = 0x7f060007;
        public static final int help = 0x7f060008;
        public static final int linkdlg = 0x7f060009;
        public static final int listrow = 0x7f06000a;
        public static final int okdlg = 0x7f060010;
        public static final int savedialog = 0x7f060011;
        public static final int spinnerdlg = 0x7f060012;
    }

    public static final class menu {
        private menu() {}

        public static final int helpmenu = 0x7f070000;
        public static final int style = 0x7f070002;
    }

    public static final class string {
        private string() {}

        public static final int Attach = 0x7f090002;
        public static final int Big = 0x7f090003;
        public static final int Bold = 0x7f090004;
        public static final int ClipboardEmpty = 0x7f090005;
        public static final int Copy = 0x7f090006;
        public static final int Cut = 0x7f090008;
        public static final int Delete = 0x7f090009;
        public static final int Edit = 0x7f09000a;
        public static final int File = 0x7f09000b;
        public static final int Filename = 0x7f09000c;
        public static final int Find = 0x7f09000d;
        public static final int Font = 0x7f090010;
        public static final int Header = 0x7f090011;
        public static final int Header1 = 0x7f090012;
        public static final int Header2 = 0x7f090013;
        public static final int Header3 = 0x7f090014;
        public static final int Header4 = 0x7f090015;
        public static final int Insert = 0x7f090018;
        public static final int Italics = 0x7f090019;
        public static final int Link = 0x7f09001c;
        public static final int New = 0x7f090020;
        public static final int Next = 0x7f090021;
        public static final int NoCase = 0x7f090022;
        public static final int NotImplemented = 0x7f090023;
        public static final int NothingToRedo = 0x7f090024;
        public static final int NothingToUndo = 0x7f090025;
        public static final int OldVersion = 0x7f090026;
        public static final int Open = 0x7f090027;
        public static final int Paste = 0x7f090029;
        public static final int Picture = 0x7f09002a;
        public static final int PositionMenu = 0x7f09002b;
        public static final int Print = 0x7f09002c;
        public static final int PrintChoose = 0x7f09002d;
        public static final int Redo = 0x7f09002f;
        public static final int ReplAll = 0x7f090030;
        public static final int Replace = 0x7f090031;
        public static final int Save = 0x7f090032;
        public static final int SaveAs = 0x7f090033;
        public static final int SelectAll = 0x7f090034;
        public static final int SetFontColor = 0x7f090035;
        public static final int SetLinkAddress = 0x7f090036;
        public static final int Small = 0x7f090037;
        public static final int TextMenu = 0x7f090038;
        public static final int Underline = 0x7f090039;
        public static final int Undo = 0x7f09003a;
        public static final int WholeWords = 0x7f09003b;
        public static final int app_name = 0x7f09003c;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f0a0000;
    }
}
