package com.taltavik.riextensions;

public final class R {
    public static final class anim {
    }
    public static final class bool {
        public static int boolFirst=2130968582;
    }
    public static final class dimen {
    }
    public static final class drawable {
        public static int drawableFirst=2131165399;
        public static int drawableSecond=2131165575;
    }
    public static final class font {
    }
    public static final class id {
        public static int idFirst=2131296349;
        public static int idSecond=2131296364;
        public static int idThird=2131296390;
        public static int idFourth=2131296398;
        public static int idFifth=2131296424;
        public static int idSixth=2131296629;
        public static int idSeventh=2131296648;
        public static int idEighth=2131296662;
        public static int idNinth=2131296663;
        public static int idTenth=2131296678;
        public static int idEleventh=2131296700;
        public static int idTwelfth=2131296749;
        public static int idThirteenth=2131296769;
    }
    public static final class layout {
        public static int layoutFirst=2131492904;
        public static int layoutSecond=2131492913;
        public static int layoutThird=2131492984;
        public static int layoutFourth=2131492985;
        public static int layoutFifth=2131492986;
        public static int layoutSixth=2131492987;
        public static int layoutSeventh=2131492990;
        public static int layoutEighth=2131493023;
        public static int layoutNinth=2131493026;
    }
    public static final class raw {
    }
    public static final class string {
        public static int stringFirst=2131689503;
        public static int stringSecond=2131689516;
        public static int stringThird=2131689593;
        public static int stringFourth=2131689594;
        public static int stringFifth=2131689604;
    }
    public static final class style {
    }
    public static final class xml {
        public static int xmlFirst=2131886087;
    }
}
