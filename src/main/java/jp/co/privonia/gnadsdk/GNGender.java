/*
 * Integer gender constants with two string forms. toString throws InvalidParameterException for
 * values outside 0 to 3, while toRepr never throws and returns the number in angle brackets, such
 * as "<7>" for 7. The private constructor keeps the class from being instantiated.
 */
package jp.co.privonia.gnadsdk;

import java.security.InvalidParameterException;

public final class GNGender {

    private GNGender(){};

    public static final int UNKNOWN = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int ALL = 3;

    public static String toString(int value) {
        switch (value) {
            case UNKNOWN: return "UNKNWON";
            case MALE: return "MALE";
            case FEMALE: return "FEMALE";
            case ALL: return "ALL";
        }
        throw new InvalidParameterException("Unknwon: " + value);
    }

    public static String toRepr(int value) {
        switch (value) {
            case UNKNOWN: return "<UNKNWON>";
            case MALE: return "<MALE>";
            case FEMALE: return "<FEMALE>";
            case ALL: return "<ALL>";
        }
        return "<" + value + ">";
    }
}
