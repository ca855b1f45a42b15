package TelveTra;

/** The state an S/MIME processor keeps between the steps of one message. */
public class SessionState {
}
