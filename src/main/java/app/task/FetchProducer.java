package app.task;

import android.content.Context;

import base.tools.FutureValues;

import java.util.concurrent.Executor;

public final class FetchProducer implements Producer<FetchResult> {

    public final Context context;
    public final FetchConfig config;
    public final Executor executor;
    public final FetchStore store;

    public FetchProducer(final FetchConfig config, final Context context, final Executor executor, final FetchStore store) {
        this.context = context;
        this.config = config;
        this.executor = executor;
        this.store = store;
    }

    @Override
    public boolean canProduce(final FetchRequest subject, final FetchContext context) {
        return context.extras != null && context.extras.data != null;
    }

    @Override
    public ResultFuture<FetchResult> produce(final FetchRequest subject, final FetchContext context) {
        return FutureChain.transform(FutureValues.immediate(null),
                new FetchFunction(this, subject, context), executor);
    }
}
