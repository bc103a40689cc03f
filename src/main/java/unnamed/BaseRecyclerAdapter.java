/*
 * Base for recycler adapters whose holders report taps on their whole item view through one shared
 * click listener. Subclasses only build holders. createHolder, which cannot be overridden, passes
 * each new holder the listener that is set at that moment. The holder then calls that listener
 * with the view and the holder's position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.ItemViewHolder> extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public final VH createHolder(ViewGroup parent, int viewType) {
        final VH result = buildHolder(parent, viewType);

        result.setOnItemClickListener(itemClickListener);

        return result;
    }

    protected abstract VH buildHolder(ViewGroup parent, int viewType);

    /**
     * Holders already created keep the listener they got, so set this before the list builds its
     * views.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener listener;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onClick(View itemView) {
            // With no listener, a tap is ignored.
            if (listener != null) {
                listener.onItemClick(itemView, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
