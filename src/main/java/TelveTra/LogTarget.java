package TelveTra;

/**
 * Where a connector writes its log. Levels: 0 debug, 1 warning, 2 info.
 */
interface LogTarget {

  /**
   * Higher is not more severe here: 2 is info, while 1 is warning.
   */
  void write(int level, String source, String message);
}
