/*
 * Wraps a RequestHandler and runs execute or fetchRecords again, sleeping between tries, when a
 * call fails with a retryable error. Both methods share instance counters: attempts counts
 * retryable failures up to maxRetries, and renewals counts failures caused by a
 * RenewableException, ending the call at two. waitTime is the current sleep in milliseconds.
 * Limits come from the connection's aliases, then global settings, then built-in defaults. Every
 * retryable failure is kept in the error list, which is cleared only when a call succeeds.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;

public class RequestRetrier implements RequestHandler {

    private ConnectionMetadata metadata;
    private RequestHandler delegate;
    private List<RetryableException> errors;
    /**
     * Retryable failures in the current call; isExhausted stops the loop once this reaches
     * maxRetries.
     */
    private int attempts;

    private int waitTime;
    private int maxRetries;
    /**
     * Renewable failures in the current call; the second one ends the loop or is thrown.
     */
    private int renewals;

    public RequestRetrier(ConnectionMetadata metadata, RequestHandler delegate) {
        this.metadata = metadata;
        this.delegate = delegate;
        this.errors = new ArrayList<RetryableException>();
        this.attempts = 0;
        this.waitTime = readWaitTime(metadata);
        this.maxRetries = readMaxRetries(metadata);
        this.renewals = 0;
    }

    @Override
    public void execute()
        throws Exception {

        boolean success = false;

        // Attempts, renewals and waitTime live on the instance, so they are reset here and each
        // call starts with a full budget and the configured wait.
        attempts = 0;
        renewals = 0;
        waitTime = readWaitTime(metadata);
        // The loop ends on success, exhaustion or a thrown exception; after exhaustion execute
        // returns normally and the errors stay available through getErrorList.
        while (! isExhausted()) {
            RetryableException error = null;

            try {
                delegate.execute();
                success = true;
                attempts = 0;
                waitTime = readWaitTime(metadata);
                this.renewals = 0;
                break;
            }

            catch (RetryableException ex) {
                error = ex;
            }

            catch (ProcessingException ex) {

                // findCause searches the cause chain for a RenewableException; such failures
                // aren't slept on or counted in attempts, only in renewals.
                Throwable ue =
                    StringUtils2.findCause(ex, RenewableException.class);

                boolean renewed = false;

                if (ue != null) {

                    // For a CallResultException, the nearest CallResult in the plan-context chain
                    // is reset and prepared for table data before the next try.
                    if (ue instanceof CallResultException) {

                        renewed = true;

                        CallResult cp =
                            findCallResult(metadata);

                        if (cp != null) {
                            cp.reset();
                            cp.prepare(CallDataKind.CALL_TABLE_DATA);
                        }
                    }

                    //  After the second renewal in a row the exception
                    //  goes to the caller.
                    //
                    renewals ++;

                    // Renewals aren't reset by retryable failures in between, so any two renewable
                    // failures in one call end it. A call-result renewal is thrown as a new
                    // ProcessingException with the same code and message, without the original
                    // cause chain.
                    if (renewals >= 2) {
                        if (renewed) {
                            throw new ProcessingException(
                                ex.getCode(),
                                ex.getMessage());
                        }
                        throw ex;
                    }
                }

                else {
                    // Without a RetryableException in the cause chain, the failure isn't retried
                    // and goes straight to the caller.
                    error = findRetryableCause(ex);

                    if (error == null) {
                        throw ex;
                    }
                }
            }

            if (error != null) {

                // A positive wait from the error replaces waitTime for this and later sleeps; zero
                // keeps the current value.
                int delay = error.getRetryWaitTime();

                if (delay > 0) {
                    waitTime = delay;
                }

                try {
                    // An interrupt ends the sleep early and the next try proceeds.
                    Thread.sleep(waitTime);
                }
                catch (InterruptedException ex2) {}

                // attempts grows after the sleep, so with maxRetries 4, four retryable failures
                // run the delegate four times and still sleep after the last one.
                recordError(error);
            }
        }

        if (success) {
            errors.clear();
        }
    }

    public void executeDelegate() throws Exception
    {
        delegate.execute();
    }

    @Override
    public List<Record> fetchRecords()
        throws Exception {

        List<Record> rs = null;
        boolean success = false;
        attempts = 0;
        renewals = 0;
        waitTime = readWaitTime(metadata);

        while (! isExhausted()) {
            RetryableException error = null;

            try {
                rs = delegate.fetchRecords();
                success = true;
                attempts = 0;
                this.renewals = 0;
                waitTime = readWaitTime(metadata);
                break;
            }

            catch (RetryableException ex) {
                error = ex;
            }

            catch (ProcessingException ex) {

                Throwable ue =
                    StringUtils2.findCause(ex, RenewableException.class);

                if (ue != null) {

                    if (ue instanceof CallResultException) {

                        CallResult cp =
                            findCallResult(metadata);

                        if (cp != null) {
                            cp.reset();
                            cp.prepare(CallDataKind.CALL_TABLE_DATA);
                        }
                    }

                    // A renewal in fetchRecords also runs the delegate's execute before the next
                    // fetch; it runs even when the renewal count then reaches two, and any
                    // exception from it leaves the loop unretried.
                    executeDelegate();

                    renewals ++;

                    if (renewals >= 2) {
                        // Unlike execute, fetchRecords throws the original exception even after a
                        // call-result renewal.
                        throw ex;
                    }
                }

                else {
                    error = findRetryableCause(ex);

                    if (error == null) {
                        throw ex;
                    }
                }
            }

            if (error != null) {

                int delay = error.getRetryWaitTime();

                if (delay > 0) {
                    waitTime = delay;
                }

                try {
                    Thread.sleep(waitTime);
                }
                catch (InterruptedException ex2) {}

                recordError(error);
                // After each retryable failure the delegate is executed again before the next
                // fetch; an exception there escapes the loop.
                executeDelegate();
            }
        }

        if (success) {
            errors.clear();
        }

        // rs is null when retries ran out without success.
        return rs;
    }

    //  Errors recorded while retrying; cleared once a call succeeds.
    //
    public List<RetryableException> getErrorList() {
        return errors;
    }


    private boolean isExhausted() {

        // Either limit ends the loop.
        if (renewals >= 2) {
            return true;
        }

        if (attempts >= maxRetries) {
            return true;
        }

        return false;
    }

    private void recordError(RetryableException err) {

        attempts ++;

        // A negative wait from the error doubles waitTime. For example, 2000 becomes 4000 after
        // one such failure and 8000 after the next.
        int time = err.getRetryWaitTime();

        if (time < 0) {
            waitTime *= 2;
        }

        errors.add(err);

        // Only a ConnectionHolder receives a log line; any other metadata gets none.
        if (metadata instanceof ConnectionHolder) {
            ((ConnectionHolder) metadata).log(
                2,
                LogLevels.GENERAL,
                MessageFormatter.format(
                    "Retrying the request attempt " +
                    "number [{0}] after finding " +
                    "error: {1}",
                    attempts,
                    StringUtils2.describe(err)));
        }
    }

    public static int readWaitTime(
        ConnectionMetadata metadata) {

        // A RuntimeException while reading the alias leaves -1, meaning unset.
        int time = -1;

        try {
            time = StringUtils2.toInt(
                metadata.resolveAlias("RetryWaitTime"),
                -1);
        }
        catch (RuntimeException pe) {}

        // Zero counts as set. The alias wins, then the global RetryWaitTime setting if it is zero
        // or more, else 2000 ms; for example, alias "500" gives 500.
        if (time > -1) {
            return time;
        }

        else if (ProcedureMap.settings.getInt(
                Expression.RetryWaitTime) > -1) {

            return ProcedureMap.settings.getInt(
                Expression.RetryWaitTime);
        }

        return 2 * 1000;
    }

    public static int readMaxRetries(
        ConnectionMetadata metadata) {

        int count = -1;

        try {
            count = StringUtils2.toInt(
                metadata.resolveAlias(
                    "MaximumRequestRetries"),
                -1);
        }
        catch (RuntimeException pe) {}

        // Alias, then global setting, then 4; a result of zero or less becomes 1, so the loop
        // always runs the delegate at least once.
        if (count <= -1) {

            if (ProcedureMap.settings.getInt(
                    Expression.MaximumRequestRetries) > -1) {

                count = ProcedureMap.settings.getInt(
                    Expression.MaximumRequestRetries);
            }

            else {
                count = 4;
            }
        }

        if (count <= 0) {
            count = 1;
        }

        return count;
    }

    private RetryableException findRetryableCause(
        ProcessingException pe) {

        RetryableException err = null;

        // The search starts at pe's cause, not at pe itself, and stops at the first
        // RetryableException found.
        Throwable cause = pe.getCause();

        while (cause != null) {

            if (cause instanceof RetryableException) {
                err = (RetryableException) cause;
                break;
            }
            else {
                cause = cause.getCause();
            }
        }

        return err;
    }

    private CallResult findCallResult(
        ConnectionMetadata metadata)
        throws Exception {

        if (! (metadata instanceof ConnectionHolder)) {
            return null;
        }

        PlanContext context =
            ((ConnectionHolder) metadata).getPlanContext();

        CallResult cp = null;

        // Walks up through getParent to the nearest CallResult; null if there is none or metadata
        // isn't a ConnectionHolder.
        while (context != null) {
            if (context instanceof CallResult) {
                cp = (CallResult) context;
                break;
            }
            context = context.getParent();
        }

        return cp;
    }
}
