/*
 * Adapts many callback interfaces onto one final class: the constructor stores a target object and
 * an integer kind, and each method casts target to the type it needs and, where it switches on
 * kind, picks the branch. Task outcomes from authentication and storage calls become Kotlin Result
 * values for a ResultContinuation, ErrorCallback or consumer, with failures mapped before
 * delivery. resolveSignIn completes a multi-factor sign-in and chains the request's task into
 * another instance of this class with kind 2, so that onComplete finishes the reply. Some branches
 * share process-wide state through static maps: ResolverRegistry.resolvers, assertions and
 * authResults, and SessionCache.entries. The other methods handle self-contained work: committing
 * IME content, filtering documents, running an index backfill pass, answering a channel call for
 * free storage, adapting lookup and transaction reads, and unpacking a key-event reply.
 */
package unnamed;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.Log;
import android.view.ContentInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.slipsnap.app.MainActivity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kotlin.Result;
import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared callback whose behaviour is chosen by {@code kind}.
 */
public final class DispatchingCallback implements OnCompleteListener, OnSuccessListener, OnFailureListener, ValueSupplier, ValueFunction, ChannelCallHandler, SignInResolver, KeyEventHandler, Continuation {
    /**
     * Selects the branch in apply, onComplete, onFailure, onSuccess and then; commitContent, get,
     * onMethodCall, resolveSignIn and onKeyEventHandled ignore it.
     */
    public final int kind;
    /**
     * Cast to a different type in each method, so a kind or method paired with the wrong target
     * type fails with ClassCastException at the cast.
     */
    public final Object target;

    /**
     * Neither argument is checked; a bad pairing only shows up when a callback fires.
     */
    public DispatchingCallback(final Object o, final int kind) {
        this.kind = kind;
        this.target = o;
    }

    /**
     * Returns true only when ContentCommitter.receiveContent returns null for the built content; a
     * failed permission request returns false before anything is built.
     */
    public boolean commitContent(final InputContentHolder inputContentHolder, final int flags, final Bundle bundle) {
        final InputConnectionTarget inputConnectionTarget = (InputConnectionTarget)this.target;
        final int sdkInt = Build.VERSION.SDK_INT;
        Bundle extras = bundle;
        // The read-permission grant is requested only on API 25 and above, and only when the flag
        // bit is set; otherwise the caller's bundle is passed through unchanged, possibly null.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentHolder.source.requestPermission();
            }
            catch (Exception ex) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", ex);
                return false;
            }
            final Parcelable parcelable = inputContentHolder.source.getInfo();
            // A new or copied Bundle receives the extra key, so the caller's bundle is never
            // modified.
            if (bundle == null) {
                extras = new Bundle();
            }
            else {
                extras = new Bundle(bundle);
            }
            // The source's info object travels in the extras under this key.
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        final InputContentSource inputContentSource = inputContentHolder.source;
        ContentInfoBuilder contentInfoBuilder;
        // The clip holds exactly one item, the source's content URI, labelled with the source's
        // description.
        final ClipData clipData = new ClipData(inputContentSource.getDescription(), new ClipData.Item(inputContentSource.getContentUri()));
        // API 31 and above use the platform-backed builder; older versions fill the compat
        // builder's fields directly. Both get the same source constant.
        if (sdkInt >= Build.VERSION_CODES.S) {
            contentInfoBuilder = new ContentInfoBuilderApi31(clipData, ContentInfo.SOURCE_INPUT_METHOD);
        }
        else {
            final ContentInfoBuilderCompat builderCompat = new ContentInfoBuilderCompat();
            contentInfoBuilder = builderCompat;
            builderCompat.clip = clipData;
            builderCompat.source = ContentInfo.SOURCE_INPUT_METHOD;
        }
        contentInfoBuilder.setLinkUri(inputContentSource.getLinkUri());
        contentInfoBuilder.setExtras(extras);
        // The link URI and extras are applied to either builder before build().
        return ContentCommitter.receiveContent(inputConnectionTarget, contentInfoBuilder.build()) == null;
    }

    @Override
    public Object apply(final Object o) {
        // The Boolean result is boxed when returned as Object.
        boolean matches;
        switch (kind) {
            // Kind 20 delegates the whole decision to DocumentFilter.matches.
            case 20: {
                final DocumentFilter documentFilter = (DocumentFilter)target;
                final DocumentRecord document = (DocumentRecord)o;
                matches = documentFilter.matches(document);
                break;
            }
            // Any other kind matches when the filter's lookup by the document's path returns a
            // non-empty result.
            default: {
                final QueryFilter filter = (QueryFilter)target;
                final DocumentRecord document = (DocumentRecord)o;
                matches = !filter.lookup(DocumentPaths.pathOf(document)).isEmpty();
                break;
            }
        }
        return matches;
    }

    @Override
    public Object get() {
        // Returns how many documents were written to the index in this pass, at most one batch per
        // collection.
        final BackfillJob backfillJob = (BackfillJob)this.target;
        final BackfillSession backfillSession = backfillJob.indexSession;
        final IndexStore indexStore = backfillSession.persistence.indexStore;
        // Holds the collections already processed, so the loop stops when nextCollection hands
        // back one it has seen.
        final HashSet set = new HashSet();
        int remaining;
        // remaining starts at the budget and drops by each batch's size; for example a budget of
        // 50 with batches of 30 and 20 ends at 0 and returns 50.
        final int maxDocuments = remaining = backfillJob.maxDocuments;
        // Backfill collection by collection until the document budget is spent or no new collection is left.
        while (remaining > 0) {
            final String collection = indexStore.nextCollection();
            // A null collection or a repeat both end the pass early, even if budget is left.
            if (collection == null || set.contains(collection)) {
                break;
            }
            LogWriter.log(1, "IndexBackfiller", "Processing collection: %s", collection);
            final BackfillDependencies backfillDependencies = backfillJob.documentSession.persistence.localDocuments;
            final BackfillOffset startOffset = indexStore.getOffset(collection);
            // Local documents are read from the stored offset, up to the remaining budget.
            final Map documents = backfillDependencies.localSource.getDocuments(collection, startOffset, remaining);
            Map fetched;
            // Only the budget left after local documents goes to the remote fetch: with 20
            // remaining and 15 local documents, up to 5 are fetched; with 0 left, an empty map is
            // used.
            if (remaining - documents.size() > 0) {
                fetched = backfillDependencies.remoteFetcher.fetch(startOffset.batchId, remaining - documents.size(), collection);
            }
            else {
                fetched = new HashMap();
            }
            // Tracks the highest batch id among fetched entries; it stays -1 when nothing was
            // fetched.
            int max = -1;
            for (final BatchEntry indexEntry : (Collection<BatchEntry>)fetched.values()) {
                // Keys already read locally are kept as they are; a new NoDocumentEntry is
                // replaced by the local document for its key, and any other new entry by an
                // invalid placeholder record.
                if (!documents.containsKey(indexEntry.document.key)) {
                    final DocumentBase entryDocument = indexEntry.document;
                    final DocumentPathKey key = entryDocument.key;
                    documents.put(key, entryDocument instanceof NoDocumentEntry ? backfillDependencies.localSource.getDocument(key) : DocumentRecord.invalid(key));
                }
                max = Math.max(max, indexEntry.batchId);
            }
            // Overlays are applied to the fetched entries before views are computed over the
            // combined documents.
            backfillDependencies.applyOverlays(fetched, documents.keySet());
            final BatchResult batchResult = BatchResult.of(max, backfillDependencies.computeViews(documents, fetched, Collections.EMPTY_SET));
            final DocumentBatch batchDocuments = batchResult.documents;
            // The index is updated with the computed batch before the offset moves, so the stored
            // offset never claims documents that were not indexed.
            indexStore.updateEntries(batchDocuments);
            final Iterator iterator = batchDocuments.iterator();
            // Starting from the stored offset, the offset can only move forward: a document whose
            // offset does not compare greater leaves it unchanged.
            BackfillOffset latestOffset = startOffset;
            while (iterator.hasNext()) {
                final BackfillOffset candidate = BackfillOffset.fromDocument((DocumentRecord)((Map.Entry)iterator.next()).getValue());
                if (candidate.compareWith(latestOffset) > 0) {
                    latestOffset = candidate;
                }
            }
            // With no fetched entries the -1 maximum loses to the stored batch id, so the batch id
            // never decreases.
            final int batchId = Math.max(batchResult.batchId, startOffset.batchId);
            final BackfillOffset updatedOffset = new BackfillOffset(latestOffset.readVersion, latestOffset.documentKey, batchId);
            LogWriter.log(1, "IndexBackfiller", "Updating offset: %s", updatedOffset);
            indexStore.setOffset(collection, updatedOffset);
            // The computed batch size is charged against the budget.
            remaining -= batchDocuments.size();
            set.add(collection);
        }
        return maxDocuments - remaining;
    }

    public void onMethodCall(final ChannelCall methodCall, final MethodResultSink methodResultSink) {
        final MainActivity mainActivity = (MainActivity)this.target;
        // Only "freeBytes" is answered, with the available bytes on the filesystem that holds the
        // activity's files directory; every other method name gets notImplemented.
        if (methodCall.method.equals("freeBytes")) {
            methodResultSink.success(new StatFs(mainActivity.getFilesDir().getAbsolutePath()).getAvailableBytes());
            return;
        }
        methodResultSink.notImplemented();
    }

    public void onComplete(final Task task) {
        // Every branch completes the continuation exactly once; failures go through
        // TaskExceptionMapper and are wrapped as Result.Failure.
        final ResultContinuation resultContinuation = (ResultContinuation)this.target;
        switch (kind) {
            // Kinds 0, 3 and 4 behave the same: success completes with Unit.
            case 0: {
                if (task.isSuccessful()) {
                    resultContinuation.invoke(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    return;
                }
                final MappedException error = TaskExceptionMapper.map(task.getException());
                resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                return;
            }
            // Kind 1 stores the successful auth result in the static authResults map under a fresh
            // random UUID and returns only that id in a TokenHandle; this method never removes the
            // entry.
            case 1: {
                if (task.isSuccessful()) {
                    final AuthResultHolder authResult = (AuthResultHolder)task.getResult();
                    final String string = UUID.randomUUID().toString();
                    ResolverRegistry.authResults.put(string, authResult);
                    resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new TokenHandle(string))));
                    return;
                }
                final MappedException error = TaskExceptionMapper.map(task.getException());
                resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                return;
            }
            // Kind 2 converts the task's user data with UserMapper.toMessage; resolveSignIn chains
            // onto this branch.
            case 2: {
                if (task.isSuccessful()) {
                    final Object result = task.getResult();
                    resultContinuation.invoke(Result.box_impl(Result.constructor_impl(UserMapper.toMessage((AuthUserData)result))));
                    return;
                }
                final MappedException error = TaskExceptionMapper.map(task.getException());
                resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                return;
            }
            case 3: {
                if (task.isSuccessful()) {
                    resultContinuation.invoke(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    return;
                }
                final MappedException error = TaskExceptionMapper.map(task.getException());
                resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                return;
            }
            case 4: {
                if (task.isSuccessful()) {
                    resultContinuation.invoke(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    return;
                }
                final MappedException error = TaskExceptionMapper.map(task.getException());
                resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                return;
            }
            // Any other kind caches the SessionData by its key in SessionCache.entries, then
            // returns a SessionInfo copied from its interval, length, deadline, label and key.
            default: {
                if (task.isSuccessful()) {
                    final SessionData sessionData = (SessionData)task.getResult();
                    SessionCache.entries.put(sessionData.key, sessionData);
                    resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new SessionInfo(sessionData.interval, sessionData.length, sessionData.deadline, sessionData.label, sessionData.key))));
                    return;
                }
                final MappedException error = TaskExceptionMapper.map(task.getException());
                resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
            }
        }
    }

    public void onFailure(final Exception ex) {
        // The failing exception contributes only its message; its type and stack are dropped.
        final ErrorCallback errorCallback = (ErrorCallback)this.target;
        switch (kind) {
            // Kinds 8 and 10 deliver a failed Result carrying a PlatformException with a fixed
            // operation description.
            case 8: {
                final PlatformException error = new PlatformException("clearAuthorizationToken failed", ex.getMessage());
                errorCallback.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                return;
            }
            case 10: {
                final PlatformException error = new PlatformException("revokeAccess failed", ex.getMessage());
                errorCallback.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                return;
            }
            // Other kinds deliver an AuthError with AUTHORIZE_FAILURE as the Result's value rather
            // than as Result.Failure, so the receiver must inspect the value.
            default: {
                errorCallback.invoke(Result.box_impl(Result.constructor_impl(new AuthError(AuthErrorType.AUTHORIZE_FAILURE, ex.getMessage(), null))));
            }
        }
    }

    public void onSuccess(final Object o) {
        // Every branch passes o through unchanged; the kinds differ only in the interface the
        // target is cast to, and kinds 7, 9 and any unlisted kind use Callback.
        switch (kind) {
            case 14: {
                ((ResultConsumer)target).invoke(o);
                return;
            }
            case 13: {
                ((ResultConsumer)target).invoke(o);
                return;
            }
            case 11: {
                ((ValueConsumer)target).invoke(o);
                return;
            }
            case 9:
            case 7: {
                ((Callback)target).invoke(o);
                return;
            }
            case 6: {
                ((SuccessHandler)target).invoke(o);
                return;
            }
            default: {
                ((Callback)target).invoke(o);
            }
        }
    }

    public void resolveSignIn(final Object o, final ResultSink resultSink) {
        // The arguments are a list of resolver id, optional phone input and assertion id, in that
        // order; a null resolver id throws before any lookup.
        final AuthPluginHost authPluginHost = (AuthPluginHost)this.target;
        final List list = (List)o;
        final Object value = list.get(0);
        Objects.requireNonNull(value);
        final String resolverId = (String)value;
        final PhoneAssertionInput phoneInput = (PhoneAssertionInput)list.get(1);
        final String assertionId = (String)list.get(2);
        final ResultContinuation resultContinuation = new ResultContinuation(resultSink, 1);
        // The host must be a ResolverRegistry, though the lookups below go through its static
        // maps.
        Objects.requireNonNull((ResolverRegistry)authPluginHost);
        final ResolverInfo resolverInfo = ResolverRegistry.resolvers.get(resolverId);
        // An unknown resolver id completes the continuation with a mapped failure, and no request
        // is sent.
        if (resolverInfo == null) {
            final MappedException error = TaskExceptionMapper.map(new Exception("Resolver not found"));
            resultContinuation.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
            return;
        }
        FactorAssertion factorAssertion;
        // Phone input takes precedence: its verification id and code build a new phone credential,
        // and the assertion id is then ignored.
        if (phoneInput != null) {
            final String verificationId = phoneInput.verificationId;
            final String code = phoneInput.code;
            factorAssertion = new PhoneFactorAssertion(new PhoneCredential(verificationId, code, null, null, true));
        }
        else {
            factorAssertion = ResolverRegistry.assertions.get(assertionId);
        }
        // Without phone input and without a registered assertion for the id, this throws instead
        // of completing the continuation.
        Objects.requireNonNull(factorAssertion);
        final FirebaseAuth instance = FirebaseAuth.getInstance(FirebaseAppHandle.forName(resolverInfo.appName));
        final AuthResultHolder authResult = resolverInfo.authResult;
        final FactorSession session = resolverInfo.session;
        final FirebaseAppHandle app = instance.app;
        final AuthApiClient apiClient = instance.apiClient;
        // The stored auth result must exist and carry a non-empty pending token for either
        // assertion type.
        Checks.checkNotNull(authResult);
        Task task;
        if (factorAssertion instanceof PhoneFactorAssertion) {
            final PhoneFactorAssertion phoneFactorAssertion = (PhoneFactorAssertion)factorAssertion;
            final String pendingToken = authResult.pendingToken;
            Checks.checkNotEmpty(pendingToken);
            final AuthCompletionHandler completionHandler = new AuthCompletionHandler(instance, 0);
            // The thread check runs only on the phone branch.
            ThreadGuard.check();
            // The phone request carries no tenant id, while the TOTP request uses the auth
            // instance's tenant id.
            final NeedConfirmationRequest multiFactorRequest = new MultiFactorRequest(phoneFactorAssertion, pendingToken, null);
            multiFactorRequest.setApp(app);
            multiFactorRequest.callback = completionHandler;
            // The resolver's factor session is attached only when one was stored.
            if (session != null) {
                multiFactorRequest.session = session;
            }
            task = apiClient.execute(multiFactorRequest);
        }
        else {
            // Any other assertion type is reported through AssertionLogger and the method returns
            // before a request is made.
            if (!(factorAssertion instanceof TotpFactorAssertion)) {
                AssertionLogger.reportInvalid("multiFactorAssertion must be either PhoneMultiFactorAssertion or TotpMultiFactorAssertion.");
                return;
            }
            final TotpFactorAssertion totpFactorAssertion = (TotpFactorAssertion)factorAssertion;
            final String pendingToken = authResult.pendingToken;
            Checks.checkNotEmpty(pendingToken);
            final String tenantId = instance.tenantId;
            final AuthCompletionHandler completionHandler = new AuthCompletionHandler(instance, 0);
            final NeedConfirmationRequest multiFactorRequest = new MultiFactorRequest(totpFactorAssertion, pendingToken, tenantId);
            multiFactorRequest.setApp(app);
            multiFactorRequest.callback = completionHandler;
            if (session != null) {
                multiFactorRequest.session = session;
            }
            task = apiClient.execute(multiFactorRequest);
        }
        // The request task is first passed through a TaskContinuation built with the resolver
        // info, and the outcome reaches onComplete with kind 2, which completes the continuation.
        task.continueWithTask(new TaskContinuation(resolverInfo, 25)).addOnCompleteListener(new DispatchingCallback(resultContinuation, 2));
    }

    public Object then(final Task task) throws Exception {
        // The default branch serves any kind other than 25 and 28.
        switch (kind) {
            default: {
                // Single-document lookup: a failed task rethrows its exception; a successful one
                // must hold exactly one record.
                final FirebaseFirestore firestore = ((DocumentLookupRequest)target).firestore;
                if (task.isSuccessful()) {
                    final List list = (List)task.getResult();
                    if (list.size() != 1) {
                        AssertionUtil.fail("Mismatch in docs returned from document lookup.");
                    }
                    final DocumentRecord document = (DocumentRecord)list.get(0);
                    LookupSnapshot snapshot;
                    // A found document yields a snapshot holding its data; a missing one yields a
                    // snapshot for the same key with null data; other record types go to
                    // AssertionUtil.fail.
                    if (document.isFound()) {
                        snapshot = new LookupSnapshot(firestore, document.key, document, false, false);
                    }
                    else {
                        if (!document.isMissing()) {
                            AssertionUtil.fail("BatchGetDocumentsRequest returned unexpected document type: " + DocumentRecord.class.getCanonicalName());
                        }
                        snapshot = new LookupSnapshot(firestore, document.key, null, false, false);
                    }
                    return snapshot;
                }
                else {
                    throw task.getException();
                }
            }
            case 28: {
                // Kind 28 records read versions on the transaction state and returns the incoming
                // task, so a failed task passes through unchanged.
                final TransactionState transactionState = (TransactionState)target;
                Objects.requireNonNull(transactionState);
                if (task.isSuccessful()) {
                    // Remember the version of each read document; a second read must see the same version.
                    for (final DocumentRecord document : (List<DocumentRecord>)task.getResult()) {
                        final HashMap readVersions = transactionState.readVersions;
                        final DocumentPathKey key = document.key;
                        ReadVersion version;
                        // A missing document is recorded as ReadVersion.NONE, so a document that
                        // appears between two reads also counts as a change.
                        if (document.isFound()) {
                            version = document.version;
                        }
                        else {
                            if (!document.isMissing()) {
                                AssertionUtil.fail("Unexpected document type in transaction: " + document);
                            }
                            version = ReadVersion.NONE;
                        }
                        // For a key already read, a different version aborts with
                        // TransactionFailure ABORTED; an equal version leaves the first entry in
                        // place.
                        if (readVersions.containsKey(key)) {
                            if (!((ReadVersion)readVersions.get(key)).equals(version)) {
                                throw new TransactionFailure("Document version changed between two reads.", FailureCode.ABORTED);
                            }
                            continue;
                        }
                        readVersions.put(key, version);
                    }
                }
                return task;
            }
            case 25: {
                // Kind 25 wraps the task's QueryResult in a snapshot whose reference is rebuilt
                // from the same core query and Firestore instance; a failed task's getResult is
                // not guarded here.
                final FirestoreRef firestoreRef = (FirestoreRef)target;
                final FirebaseFirestore firestore = firestoreRef.firestore;
                return new QueryResultSnapshot(new FirestoreRef(firestoreRef.coreQuery, firestore), (QueryResult)task.getResult(), firestore);
            }
        }
    }

    public void onKeyEventHandled(final Object o) {
        // The target is another instance of this class, and the responder is that instance's
        // target.
        final DispatchingCallback inner = (DispatchingCallback)this.target;
        // A null reply, a reply without a boolean "handled" value, or a JSON error counts as not
        // handled. The error is only logged, so respond is still called exactly once.
        boolean handled = false;
        if (o != null) {
            try {
                handled = ((JSONObject)o).getBoolean("handled");
            }
            catch (JSONException ex) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
            }
        }
        ((ChannelResponder)inner.target).respond(handled);
    }
}
