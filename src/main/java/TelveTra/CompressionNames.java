/*
 * Maps a numeric codec id to a display name by comparing it against a fixed list of ids, and
 * returns the empty string for any id not in the list.
 */
package TelveTra;

class CompressionNames {
    /**
     * Get compressor name as string by id
     * @param c compressor id
     * @return codec name, or an empty string if the id is unknown
     */   
    public static String codecName(long c) {

        
     
            // Each id in the list appears only once, so the order of these checks does not change
            // the result.
            if (c == 3L) {
                return "Delta";
            }    
            if (c == 196865L) {
                return "Lzma";
            }    
            if (c == 50528515L) {
                return "BCJ";
            }    
            if (c == 50528539L) {
                return "BCJ2";
            }    
            if (c == 50528773L) {
                return "PPC";
            }    
            if (c == 50529025L) {
                return "Alpha";
            }    
            if (c == 50529281L) {
                return "IA64";
            }    
            if (c == 50529537L) {
                return "ARM";
            }    
            if (c == 50529797L) {
                return "M68";
            }    
            if (c == 50530049L) {
                return "ARMT";
            }    
            if (c == 50530309L) {
                return "Sparc";
            }    
            if (c == 197633L) {
                return "PPMD";
            }    
            if (c == 229121L) {
                return "Experimental";
            }    
            if (c == 262658L) {
                return "BZip2";
            }    
            // Zero is a listed id, so 0 returns a name rather than the empty string.
            if (c == 0L) {
                return "Copy";
            }    
            if (c == 262408L) {
                return "Deflate";
            }    
            if (c == 116459265L) {
                return "AES256";
            }    
            if (c == 33L) {
                return "Lzma2";
            }    
            return "";
       
    }
}
