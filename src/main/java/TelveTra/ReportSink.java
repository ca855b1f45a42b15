/*
 * Declares the reporting methods a sink must implement. They combine summary and detail text with
 * case ids, stack text, exception text, type and state values or user details, and also take a
 * bare message or code; flush ends the set. Implementations decide where reports go and what flush
 * writes out.
 */
package TelveTra;

public interface ReportSink
{
  public void reportWithCode(String summary, String detail, int caseId, String stack);
  public void reportDetail(String summary, String detail, String stack);
  public void flush();
  public void reportWithOffset(String summary, String detail, int caseId, String stack);
  public void reportCode(int caseId, String detail);
  public void reportPair(String summary, String detail);
  public void reportQuad(String summary, String detail, String exception, String stack);
  public void reportTriple(String summary, String detail, String stack);
  public void reportAlternate(String type, String state, String detail);
  public void reportMessage(String message);
  public void reportAlternateQuad(String type, String state, String code2, String detail);
  public void reportFull(int caseId, String description, int userUid, String username, String bin, String rid, String context, int impactScore);
}
