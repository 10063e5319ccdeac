/*
 * Routes a finished ProcessingItem to the next step of its ProcessingStage. Unless the item's
 * request was aborted, a ProcessTask is queued on the stage's executor. Otherwise the item's image
 * is closed and the item is dropped.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ResultDispatcher implements ValueConsumer {
    /**
     * 0 selects the image path; any other value selects the postview path.
     */
    public final int kind;
    public final ProcessingStage stage;

    public ResultDispatcher(ProcessingStage stage, int kind) {
        this.kind = kind;
        this.stage = stage;
    }

    @Override
    public final void accept(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    ProcessingStage imageStage = this.stage;
                    ProcessingItem item = (ProcessingItem) obj;
                    if (item.request.status.aborted) {
                        item.image.close();
                        return;
                    } else {
                        ((Executor) imageStage.executor).execute(new ProcessTask(imageStage, item, 1));
                        return;
                    }
                default:
                    ProcessingStage postviewStage = this.stage;
                    ProcessingItem postview = (ProcessingItem) obj;
                    if (postview.request.status.aborted) {
                        LogUtil.log("ProcessingNode", "The postview image is closed due to request aborted");
                        postview.image.close();
                        return;
                    } else {
                        ((Executor) postviewStage.executor).execute(new ProcessTask(postviewStage, postview, 0));
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // Whatever is thrown, checked or not, leaves accept unchanged and unwrapped.
            // sneakyThrow never returns, so the throw keyword only marks the statement as ending
            // the method.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
