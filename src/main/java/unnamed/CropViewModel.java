/*
 * Holds crop screen state as observable values and starts saving a cropped bitmap in a coroutine
 * scope stored on the view model. saveToUri takes pendingBitmap, prepares the target uri through
 * AppStorage and hands over to saveBitmap, posting an ErrorEvent if either is missing. saveBitmap
 * rejects overlapping saves, pairs the bitmap with the current sourceUri value in a request, and
 * launches UpdateStateContinuation with that request, the previous one and sessionId.
 */
package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import java.lang.invoke.VarHandle;

public final class CropViewModel extends BaseViewModel{
    public final ObservableValue sourceUri;
    public final ObservableValue mode;
    public final ObservableValue loading;
    public final ObservableValue events;
    public boolean isSaving = false;
    public Bitmap pendingBitmap = null;
    public CropRegion cropRegion;
    public Bitmap croppedBitmap;
    public Rect cropRect;
    public MultiCallback request;
    public String sessionId;

    /**
     * Starts in crop mode, not loading, with an empty sessionId and a region whose corners are
     * both RegionPoint.DEFAULT; sourceUri is seeded from AppStorage.loadInitial.
     */
    public CropViewModel(Application application) {
        super();
        this.application = application;
        this.events = new ObservableValue();
        RegionPoint point = RegionPoint.DEFAULT;
        cropRegion = new CropRegion(point, point);
        sessionId = "";
        sourceUri = new ObservableValue(KtUtils.wrapValue(AppStorage.loadInitial(application)));
        loading = new ObservableValue(false);
        mode = new ObservableValue(EditMode.CROP);
    }

    public final void saveToUri(Uri uri) {
        Bitmap bitmap = pendingBitmap;
        // Cleared before the checks, so even a failed call discards the bitmap and a repeat call
        // reports missing input.
        this.pendingBitmap = null;
        if (uri == null || bitmap == null) {
            ErrorEvent event = new ErrorEvent();
            event.reason = ErrorReason.MISSING_INPUT;
            events.setValue(event);
            return;
        }
        AppStorage.prepareUri(application, uri);
        saveBitmap(bitmap);
    }

    public final void saveBitmap(Bitmap croppedBitmap) {
        // A save requested while isSaving is set only posts BusyEvent; the flag is raised below
        // before launching.
        if (this.isSaving) {
            this.events.setValue(BusyEvent.INSTANCE);
            return;
        }
        Object value = this.sourceUri.getValue();
        if (value == null) {
            Errors.illegalState("Required value was null.");
            return;
        }
        ImageSource sourceUri = (ImageSource) value;
        MultiCallback newRequest = new MultiCallback((byte) 16);
        newRequest.first = croppedBitmap;
        newRequest.second = sourceUri;
        // The fence orders the writes to first and second before newRequest is handed to the
        // launched work.
        VarHandle.storeStoreFence();
        MultiCallback oldRequest = this.request;
        final String requestId = this.sessionId;
        this.isSaving = true;
        CloseableScope scope;
        // reuse or create the coroutine scope kept under the job key
        synchronized (ScopeLock.LOCK) {
            // Looked up and created under ScopeLock.LOCK so concurrent callers share one scope
            // registered through addCloseable.
            scope = (CloseableScope) getCloseable("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY");
            if (scope == null) {
                ScopeContext baseContext;
                try {
                    DispatcherHandle mainDispatcher = DispatcherRegistry.MAIN;
                    baseContext = MainDispatcherHolder.dispatcher.directContext;
                } catch (IllegalStateException e) {
                    // no main dispatcher available
                    baseContext = EmptyScopeContext.INSTANCE;
                }
                ScopeContext context = baseContext.plus(new SupervisorTask());
                scope = new CloseableScope();
                scope.context = context;
                VarHandle.storeStoreFence();
                addCloseable("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY", scope);
            }
        }
        KtUtils.launch(scope, null, new UpdateStateContinuation(this, newRequest, croppedBitmap, oldRequest, requestId, null), 3);
    }
}
