package org.ixvito.emteclient.materialtab;

/**
 * Resource ids used by the material tab components.
 */
public final class R {
    private R() {
    }

    public static final class attr {
        public static int accentColor = 2130968576;
        public static int hasIcons = 2130968773;
        public static int iconColor = 2130968780;
        public static int materialTabsPrimaryColor = 2130968818;
        public static int textColor = 2130968924;

        private attr() {
        }
    }

    public static final class bool {
        public static int isTablet = 2131034120;

        private bool() {
        }
    }

    public static final class dimen {
        public static int materialTextTab = 2131165316;
        public static int tabSelectorHeight = 2131165396;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int left_arrow = 2131230889;
        public static int right_arrow = 2131230910;

        private drawable() {
        }
    }

    public static final class id {
        public static int icon = 2131296463;
        public static int left = 2131296491;
        public static int reveal = 2131296574;
        public static int right = 2131296575;
        public static int selector = 2131296599;
        public static int text = 2131296659;

        private id() {
        }
    }

    public static final class layout {
        public static int material_tab = 2131427431;
        public static int material_tab_icon = 2131427432;
        public static int tab = 2131427489;
        public static int tab_icon = 2131427490;

        private layout() {
        }
    }

    public static final class styleable {
        public static int MaterialTabHost_accentColor = 0;
        public static int MaterialTabHost_hasIcons = 1;
        public static int MaterialTabHost_iconColor = 2;
        public static int MaterialTabHost_materialTabsPrimaryColor = 3;
        public static int MaterialTabHost_textColor = 4;
        public static int[] MaterialTabHost = new int[]{
                2130968576, 2130968773, 2130968780, 2130968818,
                2130968924
        };

        private styleable() {
        }
    }
}
