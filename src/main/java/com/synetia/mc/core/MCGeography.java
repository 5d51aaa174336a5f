package com.synetia.mc.core;

/**
 * Country ids are international dialling codes.
 */
public class MCGeography {

    /**
     * The ISO 3166 code of the country, or "" for an id not in the table.
     */
    public static String countryCode_from_id(int id) {
        switch (id) {
            case 1: return "US";
            case 32: return "BE";
            case 33: return "FR";
            case 34: return "ES";
            case 41: return "CH";
            case 43: return "AT";
            case 44: return "GB";
            case 49: return "DE";
            case 52: return "MX";
            case 54: return "AR";
            case 55: return "BR";
            case 351: return "PT";
            default: return "";
        }
    }
}
