/*
 * Lazily created process-wide singleton that forwards reported throwables, optionally with
 * location details, to one registered listener. Reports made while no listener is set are dropped
 * silently.
 */
package unnamed;

public final class CrashReporter {

    private static CrashReporter instance = null;
    
    /**
     * Only one listener is held; setListener replaces any earlier one, and passing null turns
     * forwarding off.
     */
    private ReportListener listener;
    
    private CrashReporter(){
        
    }

    public interface ReportListener{
        void onThrowable(Throwable throwable);
        void onDetailed(Throwable throwable, int proid, String book, String chapter, String verse);
    }
    
    public void setListener(ReportListener listener){
        this.listener = listener;
    }
    
    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }
    
    public void report(Throwable throwable){
        if(listener != null) listener.onThrowable(throwable);
    }
    

    public void reportDetailed(Throwable throwable, int proid, String book, String chapter, String verse){
        if(listener != null) listener.onDetailed(throwable, proid, book, chapter, verse);
    }

}
