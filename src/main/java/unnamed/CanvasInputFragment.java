/*
 * Base for content-input fragments shown in a panel of keyboard height. Its handler setup
 * registers for two event-bus codes, and onDestroyView unregisters them. Request completions are
 * handed to a ContentCreationHandler through the fragment's handler. The Callback comes from the
 * hosting activity in onAttach; checkCanProceed asks it to verify new content and reports a
 * recipient error when the content is refused. setLoading forwards the loading state to the
 * optional toggle listener.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;

import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.fragments.creation.canvas.FullCanvasInputFragment;

public abstract class CanvasInputFragment extends BaseFragment implements FullCanvasInputFragment.BackPressHandler, RequestCallback
{
    public static interface Callback
    {
        public boolean verifyRecipient(ContentBarType contentType, Object argument);
        public void onRecipientError(ContentBarType contentType, Object argument);
    }
    
    protected Callback callback;
    protected MediaLayerSource owner;
    private OnToggleListener listener;
    
    @Override
    protected void initHandler()
    {
        super.initHandler();
        // Registration runs inside onCreateView, so each view lifetime pairs one registration with
        // the unregister in onDestroyView.
        EventBus.getInstance().register(11801, this);
        EventBus.getInstance().register(11809, this);
    }
    
    @Override
    public int getViewHeight()
    {
        MangoApplication instance = MangoApplication.getInstance();
        // The panel height is the keyboard height taken from the application's screen config.
        return instance.getScreenConfig().keyboardHeight;
    }
    
    
    @Override
    public void onRequestCompleted(AbstractRequest response, Message msg)
    {
        // The completion is posted through handler, so ContentCreationHandler runs on the thread
        // that created the handler rather than on the calling thread.
        handler.post(new ContentCreationHandler(this, this, msg));
    }
    
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // An activity that does not implement Callback leaves callback null, and checkCanProceed
        // then accepts all content.
        if (activity instanceof Callback)
        {
            callback = (Callback) activity;
        }
        else 
        {
            callback = null;
        }
    }

    public abstract ContentBarType getContentBarType();

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getInstance().unregister(this, true);
    }
    
    @Override
    public boolean handleBackPress()
    {
        // Returns false by default, leaving the back press unhandled; subclasses override this to
        // consume it.
        return false;
    }
    
    /**
     * Called when the module's icon is selected again while the module is shown; modules that
     * react to it override this.
     */
    public void onRelease(){}

    public void onShow(){}
    public void onHide(){}
    
    public void setListener(OnToggleListener listener)
    {
        this.listener = listener;
    }
    
    protected boolean checkCanProceed(Object newContent)
    {
        // With no callback, content always passes. On refusal, onRecipientError receives the same
        // type and content before false is returned.
        if (callback != null)
        {
            boolean canProceed = callback.verifyRecipient(getContentBarType(), newContent);
            if (!canProceed)
            {
                callback.onRecipientError(getContentBarType(), newContent);
                return false;
            }
        }
        return true;
    }
    
    protected void setLoading(boolean loading)
    {
        if (listener != null)
        {
            listener.onToggle(loading);
        }
    }
    
    public void setTarget(MediaLayerSource source)
    {
        this.owner = source;
    }
}
