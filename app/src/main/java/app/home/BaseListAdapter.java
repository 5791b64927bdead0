package app.home;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The base of the app's list adapters: it holds the rows and pages the list. addBottomLoadMore
 * asks for the next page when the last row shows, until setLoadMoreLoading(true) says that the
 * last page has come.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> dataList = new ArrayList<>();
    private boolean loadMoreLoading = false;

    public List<T> getDataList() {
        return dataList;
    }

    public int getDataCount() {
        return dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public void add(T item) {
        dataList.add(item);
    }

    public void add(int index, T item) {
        dataList.add(index, item);
    }

    public void addAll(Collection<? extends T> items) {
        dataList.addAll(items);
    }

    public void remove(T item) {
        dataList.remove(item);
    }

    public void clear() {
        dataList.clear();
    }

    public boolean isLoadMoreLoading() {
        return loadMoreLoading;
    }

    public void setLoadMoreLoading(boolean loadMoreLoading) {
        this.loadMoreLoading = loadMoreLoading;
    }

    public void addBottomLoadMore(RecyclerView list, final LinearLayoutManager layoutManager,
                                  final Function0<Unit> loadMoreItemsCallback) {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A reversed list shows its last rows at the top, so it pages when scrolled up.
                if (!loadMoreLoading && (layoutManager.getReverseLayout() ? dy < 0 : dy > 0)
                        && layoutManager.findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loadMoreItemsCallback.invoke();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }
}
