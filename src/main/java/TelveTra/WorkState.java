/*
 * Two-value work state: Idle or Busy.
 */
package TelveTra;

public enum WorkState {
   Idle,
   Busy;
}
