package app.broker;

/**
 * Plain holder of public mutable fields with no constructor, accessors or checks. Any code holding
 * a reference can read or overwrite any field, and nothing here keeps one field consistent with
 * another.
 */
public class ShipmentData {

    /**
     * Every String field starts as null until assigned, so readers have to handle null as well as
     * empty text.
     */
    public String textValue001;
    public String textValue002;
    /**
     * Every int field starts at 0, so an unassigned count reads the same as a real zero. Adding 1
     * to 2147483647 wraps silently to -2147483648.
     */
    public int countValue001;
    public String textValue003;
    public String textValue004;
    public String textValue005;
    public String textValue006;
    public String textValue007;
    public String textValue008;
    public String textValue009;
    public String textValue010;
    public String textValue011;
    public String textValue012;
    public String textValue013;
    public String textValue014;
    public String textValue015;
    public String textValue016;
    public String textValue017;
    public String textValue018;
    public String textValue019;
    public String textValue020;
    public String textValue021;
    public int countValue002;
    public int countValue003;
    public String textValue022;
    public String textValue023;
    public String textValue024;
    public String textValue025;
    public String textValue026;
    public String textValue027;
    public String textValue028;
    public String textValue029;
    public String textValue030;
    public String textValue031;
    public String textValue032;
    public String textValue033;
    public int countValue004;
    public String textValue034;
    /**
     * Every boolean field starts false, so an unset flag cannot be told apart from an explicit
     * false.
     */
    public boolean flagValue001;
    public String textValue035;
    public String textValue036;
    public String textValue037;
    public String textValue038;
    public int countValue005;
    public String textValue039;
    public String textValue040;
    public String textValue041;
    public int countValue006;
    public String textValue042;
    public String textValue043;
    public String textValue044;
    public String textValue045;
    public String textValue046;
    public String textValue047;
    public boolean flagValue002;
    public boolean flagValue003;
    public String textValue048;
    public String textValue049;
    public String textValue050;
    public String textValue051;
    public String textValue052;
    public String textValue053;
    public String textValue054;
    /**
     * Starts at 0.0. Double stores binary fractions: 0.1 + 0.2 gives 0.30000000000000004, so exact
     * equality on computed amounts can fail and totals may need rounding before display.
     */
    public double amountValue001;
    public boolean flagValue004;
    public String textValue055;
    public String textValue056;
    /**
     * Starts at 0.0 like amountValue001. Arithmetic combining the two carries the same binary
     * rounding.
     */
    public double amountValue002;
    public String textValue057;
    public String textValue058;
    public String textValue059;
    public String textValue060;
    public boolean flagValue005;
    public String textValue061;
    public String textValue062;
    public int countValue007;
    public String textValue063;
    public String textValue064;
    public String textValue065;
    public boolean flagValue006;
    public int countValue008;
    public String textValue066;
    public String textValue067;
    public String textValue068;
    public String textValue069;
    public String textValue070;
    public String textValue071;
    public int countValue009;
    public String textValue072;
    public String textValue073;
    public String textValue074;
    public int countValue010;
    public String textValue075;
    public String textValue076;
    public String textValue077;
    public int countValue011;
    public int countValue012;
    public int countValue013;
    public String textValue078;
    public String textValue079;
    public String textValue080;
    public int countValue014;
    public String textValue081;
    public String textValue082;
    public String textValue083;
    public String textValue084;
    public boolean flagValue007;
    public int countValue015;
    public String textValue085;
    public String textValue086;
    public String textValue087;
    public String textValue088;
    public String textValue089;
    public String textValue090;
    public String textValue091;
    public String textValue092;
    public String textValue093;
    public String textValue094;
    public String textValue095;
    public String textValue096;
    public String textValue097;
    public String textValue098;
    public String textValue099;
    public String textValue100;
    public String textValue101;
    public String textValue102;
    public String textValue103;
    public String textValue104;
    public String textValue105;
    public String textValue106;
    public String textValue107;
    public String textValue108;
    public String textValue109;
    public String textValue110;
    public String textValue111;
    public String textValue112;
    public String textValue113;
    public int countValue016;
    public int countValue017;
    public String textValue114;
    public String textValue115;
    public String textValue116;
    public int countValue018;
    public int countValue019;
    public String textValue117;
    public String textValue118;
    public String textValue119;
    public int countValue020;
    public String textValue120;
    public String textValue121;
    public String textValue122;
    public String textValue123;
    public String textValue124;
    public String textValue125;
    public int countValue021;
    public int countValue022;
    public String textValue126;
    public String textValue127;
    public String textValue128;
    public boolean flagValue008;
    public String textValue129;
    public String textValue130;
    public String textValue131;
    public String textValue132;
    public boolean flagValue009;
    public String textValue133;
    public boolean flagValue010;
    public String textValue134;
    public String textValue135;
    public boolean flagValue011;
    public String textValue136;
    public boolean flagValue012;
    public String textValue137;
    public int countValue023;
    public String textValue138;
    public String textValue139;
    public boolean flagValue013;
    public int countValue024;
    public int countValue025;
    public String textValue140;
    public String textValue141;
    public int countValue026;
    public int countValue027;
    public int countValue028;
    public String textValue142;
    public String textValue143;
    public int countValue029;
    public String textValue144;
    public int countValue030;
    public String textValue145;
    public String textValue146;
    public String textValue147;
    public String textValue148;
    public String textValue149;
    public String textValue150;
    public String textValue151;
    public String textValue152;
    public String textValue153;
    public String textValue154;
    public String textValue155;
    public String textValue156;
    public String textValue157;
    public String textValue158;
    public int countValue031;
    public String textValue159;
    public String textValue160;
    public String textValue161;
    public String textValue162;
    public String textValue163;
    public String textValue164;
    public String textValue165;
    public int countValue032;
    public String textValue166;
    public String textValue167;
    public String textValue168;
    public String textValue169;
    public boolean flagValue014;
    public String textValue170;
    public String textValue171;
    public String textValue172;
    public String textValue173;
    public String textValue174;
    public boolean flagValue015;
    public int countValue033;
    public String textValue175;
    public String textValue176;
    public boolean flagValue016;
    public int countValue034;
    public String textValue177;
    public String textValue178;
    public String textValue179;
    public String textValue180;
    public String textValue181;
    public String textValue182;
    public String textValue183;
    public int countValue035;
    public String textValue184;
    public String textValue185;
}
