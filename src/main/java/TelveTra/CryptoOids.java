/*
 * Translates between dotted OID strings and algorithm names for hashing, RSA encryption and
 * signature schemes, and looks up key sizes for cipher OIDs. Every OID lookup is an exact string
 * comparison, while hash names are matched case-insensitively, with or without the hyphen.
 */
package TelveTra;

class CryptoOids {
    /**
     * Wraps oidToHashName so that an unmatched OID, or a null one (equals on null throws), yields
     * an empty string instead of an exception.
     */
    static public String oidToHashNameSafe(String oid) {
        try {
            return oidToHashName(oid);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Several OIDs map to one name; for sha256 a digest OID and two signature-algorithm OIDs all
     * return "sha256". Anything unmatched throws ArchiveException, and a null oid throws
     * NullPointerException.
     */
    static public String oidToHashName(String oid) {

        if (oid.equals("1.2.840.113549.2.5")) {
            return "md5";
        } else if (oid.equals("1.3.14.3.2.26") || oid.equals("1.2.840.113549.1.1.5")) {
            return "sha1";
        } else if (oid.equals("2.16.840.1.101.3.4.2.1") || oid.equals("1.2.840.113549.1.1.11") || oid.equals("2.16.840.1.101.3.4.3.2")) {
            return "sha256";
        } else if (oid.equals("2.16.840.1.101.3.4.2.2") || oid.equals("1.2.840.113549.1.1.12")) {
            return "sha384";
        } else if (oid.equals("2.16.840.1.101.3.4.2.3") || oid.equals("1.2.840.113549.1.1.13")) {
            return "sha512";
        } else if (oid.equals("2.16.840.1.101.3.4.2.4") || oid.equals("1.2.840.113549.1.1.14")) {
            return "sha224";
        } else {
            throw new ArchiveException("Unknown hash oid:" + oid);
        }
    }

    /**
     * Gives one OID per name, the one oidToHashName lists first for that hash, so
     * hashNameToOid(oidToHashName(x)) can differ from x when x is one of the other OIDs mapped to
     * the same name.
     */
    static public String hashNameToOid(String hashName) {
        if (hashName.equalsIgnoreCase("md5")) {
            return "1.2.840.113549.2.5";
        } else if (hashName.equalsIgnoreCase("sha1") || hashName.equalsIgnoreCase("sha-1")) {
            return "1.3.14.3.2.26";
        } else if (hashName.equalsIgnoreCase("sha256") || hashName.equalsIgnoreCase("sha-256")) {
            return "2.16.840.1.101.3.4.2.1";
        } else if (hashName.equalsIgnoreCase("sha384") || hashName.equalsIgnoreCase("sha-384")) {
            return "2.16.840.1.101.3.4.2.2";
        } else if (hashName.equalsIgnoreCase("sha512") || hashName.equalsIgnoreCase("sha-512")) {
            return "2.16.840.1.101.3.4.2.3";
        } else if (hashName.equalsIgnoreCase("sha224") || hashName.equalsIgnoreCase("sha-224")) {
            return "2.16.840.1.101.3.4.2.4";
        } else {
            throw new ArchiveException("Unknown hash oid:" + hashName);
        }
    }

    /**
     * Only this one OID selects OAEP; every other value, known or not, falls back to the PKCS1
     * v1_5 name.
     */
    static public String rsaesEncryptionName(String oid) {
        if (oid.equals("1.2.840.113549.1.1.7")) {
            return "RSAES-OAEP";
        }
        return "RSAES-PKCS1-v1_5";
    }

    /**
     * Same fallback pattern: only one OID gives PSS, and any other value gives the PKCS1 v1_5
     * signature name.
     */
    static public String signatureName(String oid) {
        if (oid.equals("1.2.840.113549.1.1.10")) {
            return "RSASSA-PSS";
        }
        return "RSASSA-PKCS1-v1_5";
    }

    /**
     * Returns a key size in bits for seven listed OIDs and -1 for any other, so callers have to
     * check for the negative result.
     */
    public static int keySizeForCipherOid(String oid) {
        if (oid.equals("1.2.840.113549.3.2")) {
            return 128;
        } else if (oid.equals("1.2.840.113549.3.7")) {
            return 192;
        } else if (oid.equals("1.3.14.3.2.7")) {
            return 64;
        } else if (oid.equals("1.2.840.113549.3.4")) {
            return 128;
        } else if (oid.equals("2.16.840.1.101.3.4.1.2")) {
            return 128;
        } else if (oid.equals("2.16.840.1.101.3.4.1.22")) {
            return 192;
        } else if (oid.equals("2.16.840.1.101.3.4.1.42")) {
            return 256;
        }
        return -1;
    }
}
