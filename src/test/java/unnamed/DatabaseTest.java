/*
 * Drives DispatchingCallback through its database kinds with play-services tasks: kind 0 over a
 * DocumentLookupRequest turns a one-element list into a LookupSnapshot, kind 28 records
 * transaction read versions, kind 25 wraps a QueryResult, kinds 20 and 3 are filters, and kind 0
 * over a BackfillJob indexes documents. The run helper attaches a continuation, drains the main
 * Looper so it executes, then rethrows the resulting task's exception or returns its result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Database continuations, filters and the index backfill. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * One shared instance, so snapshots can be checked for holding this very object.
     */
    private final FirebaseFirestore firestore = new FirebaseFirestore();

    /**
     * Null data builds a record that the lookup reports as a missing document.
     */
    private static DocumentRecord doc(String path, long version, Map data) {
        return new DocumentRecord(new DocumentPathKey(path), new ReadVersion(version), data);
    }

    private static Object run(Task task, Continuation continuation) throws Exception {
        // continueWith without an executor runs on the main thread, so next stays pending until
        // the Looper is idled below.
        Task next = task.continueWith(continuation);
        shadowOf(Looper.getMainLooper()).idle();
        // Rethrows the exception as it is, so assertThrows sees the exact type, e.g.
        // AssertionError or TransactionFailure.
        if (!next.isSuccessful()) throw next.getException();
        return next.getResult();
    }

    @Test
    public void lookupGivesOneSnapshotOrFails() throws Exception {
        DispatchingCallback lookup = new DispatchingCallback(new DocumentLookupRequest(firestore), 0);
        DocumentRecord found = doc("rooms/a", 5, Map.of("n", 1));
        // One existing document gives a snapshot holding that same record.
        assertSame(found, ((LookupSnapshot) run(Tasks.forResult(List.of(found)), lookup)).document);
        // A record with null data still yields a snapshot, carrying the key, a null document and
        // the firestore.
        LookupSnapshot missing = (LookupSnapshot) run(Tasks.forResult(List.of(doc("rooms/b", 5, null))), lookup);
        assertEquals(Arrays.asList("rooms/b", null, firestore), Arrays.asList(missing.key.path, missing.document, missing.firestore));
        // Two records for a single lookup fail with the mismatch message.
        AssertionError mismatch = assertThrows(AssertionError.class, () -> run(Tasks.forResult(List.of(found, found)), lookup));
        assertEquals("Mismatch in docs returned from document lookup.", mismatch.getMessage());
        // A record made by DocumentRecord.invalid is also rejected with AssertionError.
        assertThrows(AssertionError.class, () -> run(Tasks.forResult(List.of(DocumentRecord.invalid(found.key))), lookup));
        IllegalStateException offline = new IllegalStateException("offline");
        // A failed input task's exception passes through unchanged, checked by identity.
        assertSame(offline, assertThrows(IllegalStateException.class, () -> run(Tasks.forException(offline), lookup)));
    }

    @Test
    public void transactionReadsKeepTheirFirstVersion() throws Exception {
        TransactionState state = new TransactionState();
        DispatchingCallback read = new DispatchingCallback(state, 28);
        Task first = Tasks.forResult(List.of(doc("rooms/a", 5, Map.of()), doc("rooms/b", 7, null)));
        // Kind 28 returns the input task itself after recording each version; rooms/b, without
        // data, is recorded as ReadVersion.NONE.
        assertSame(first, run(first, read));
        assertEquals(Map.of(new DocumentPathKey("rooms/a"), new ReadVersion(5), new DocumentPathKey("rooms/b"), ReadVersion.NONE), state.readVersions);
        // Succeeds although rooms/b now reads at 9, because a document without data still records
        // NONE, matching the first read.
        run(Tasks.forResult(List.of(doc("rooms/a", 5, Map.of()), doc("rooms/b", 9, null))), read);
        // Each record differs from what was first read: rooms/a at 6 instead of 5, rooms/a without
        // data (NONE instead of 5), rooms/b with data at 9 instead of NONE; every one aborts.
        for (DocumentRecord changed : new DocumentRecord[]{doc("rooms/a", 6, Map.of()), doc("rooms/a", 8, null), doc("rooms/b", 9, Map.of())}) {
            TransactionFailure failure = assertThrows(TransactionFailure.class, () -> run(Tasks.forResult(List.of(changed)), read));
            assertEquals(FailureCode.ABORTED, failure.code);
        }
    }

    @Test
    public void querySnapshotGetsANewRefOfTheSameQuery() throws Exception {
        FirestoreRef ref = new FirestoreRef("rooms where open", firestore);
        QueryResult result = new QueryResult(List.of());
        QueryResultSnapshot snapshot = (QueryResultSnapshot) run(Tasks.forResult(result), new DispatchingCallback(ref, 25));
        // The snapshot holds a new FirestoreRef, not the one passed in, with the same core query
        // and firestore.
        assertNotSame(ref, snapshot.query);
        assertEquals(Arrays.asList(result, "rooms where open", firestore, firestore),
                Arrays.asList(snapshot.result, snapshot.query.coreQuery, snapshot.query.firestore, snapshot.firestore));
    }

    @Test
    public void filtersMatchByKind() {
        DocumentRecord open = doc("rooms/a", 1, Map.of("open", true));
        // Kind 20 compares one field with a value: true matches the stored true, false does not.
        assertEquals(true, new DispatchingCallback(new DocumentFilter("open", true), 20).apply(open));
        assertEquals(false, new DispatchingCallback(new DocumentFilter("open", false), 20).apply(open));
        // A record without data matches nothing, not even a null expected value.
        assertEquals(false, new DispatchingCallback(new DocumentFilter("open", null), 20).apply(doc("rooms/a", 1, null)));
        QueryFilter filter = new QueryFilter();
        filter.put("rooms/a", List.of("entry"));
        // Kind 3 matches by path: rooms/a is a key in the QueryFilter, rooms/b is not.
        assertEquals(true, new DispatchingCallback(filter, 3).apply(open));
        assertEquals(false, new DispatchingCallback(filter, 3).apply(doc("rooms/b", 1, Map.of())));
        // A null record throws NullPointerException rather than giving false.
        assertThrows(NullPointerException.class, () -> new DispatchingCallback(filter, 3).apply(null));
    }

    @Test
    public void backfillIndexesStoredDocumentsFirstWithinTheBudget() {
        LocalDocumentSource local = new LocalDocumentSource();
        for (DocumentRecord stored : new DocumentRecord[]{doc("rooms/a", 1, Map.of("n", 1)), doc("rooms/b", 2, Map.of()),
                doc("rooms/c", 3, Map.of()), doc("users/x", 1, Map.of())}) {
            local.documents.put(stored.key, stored);
        }
        RemoteDocumentFetcher remote = new RemoteDocumentFetcher();
        // Pending writes: rooms/d new at batch 4, rooms/a changed at batch 5 with extra data,
        // users/y new at batch 6.
        for (BatchEntry write : new BatchEntry[]{new BatchEntry(new DocumentBase(new DocumentPathKey("rooms/d"), Map.of()), 4),
                new BatchEntry(new NoDocumentEntry(new DocumentPathKey("rooms/a"), Map.of("m", 2)), 5),
                new BatchEntry(new DocumentBase(new DocumentPathKey("users/y"), Map.of()), 6)}) {
            remote.writes.put(write.document.key, write);
        }
        IndexStore index = new IndexStore("rooms", "users");
        BackfillSession session = new BackfillSession(new Persistence(index, new BackfillDependencies(local, remote)));
        // Kind 0 over a BackfillJob with budget 3 makes each get() run one pass and return how
        // many items it processed.
        DispatchingCallback backfill = new DispatchingCallback(new BackfillJob(session, session, 3), 0);

        // The first pass uses all 3 of its budget on stored documents.
        assertEquals(3, backfill.get());
        // rooms/a's stored data n is merged with m from its batch-5 write before indexing.
        assertEquals(Map.of("n", 1, "m", 2), index.entries.get(new DocumentPathKey("rooms/a")).data);
        assertEquals(3, index.entries.size());
        // The second pass brings the index to all six keys across both collections.
        assertEquals(3, backfill.get());
        assertEquals(6, index.entries.size());
        BackfillOffset users = index.getOffset("users");
        // users ends at its stored users/x, read version 1, and the largest batch 6.
        assertEquals(Arrays.asList(new ReadVersion(1), "users/x", 6), Arrays.asList(users.readVersion, users.documentKey.path, users.batchId));
        BackfillOffset rooms = index.getOffset("rooms");
        // rooms ends at its highest stored document rooms/c, version 3, with batch 4.
        assertEquals(Arrays.asList(new ReadVersion(3), "rooms/c", 4), Arrays.asList(rooms.readVersion, rooms.documentKey.path, rooms.batchId));
        // A third pass processes one more item, moving rooms on to batch 5 while users stays at 6.
        assertEquals(1, backfill.get());
        assertEquals(6, index.getOffset("users").batchId);
        assertEquals(5, index.getOffset("rooms").batchId);
    }
}
