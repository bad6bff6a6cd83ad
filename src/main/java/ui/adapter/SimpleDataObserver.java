package ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An AdapterDataObserver to subclass anonymously: every callback does nothing until overridden.
 */
public class SimpleDataObserver extends RecyclerView.AdapterDataObserver {
}
