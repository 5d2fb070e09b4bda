/*
 * Keeps the results of a set of filters for one app id, keyed by integer filter id: two bit sets,
 * the latest event time in seconds per id, and a list of sequence times in seconds per id. update
 * folds one FilterOutcome into these structures, and toProto serializes them into a zzfp message
 * with the caller's index, the isNew flag and the optional stored filter. One constructor starts
 * an empty new state; the other restores stored results and marks the state as not new.
 */
package app.runtime;

import arraymap.CompactKeySet;
import arraymap.CompactMap;
import arraymap.CompactMapBase;
import base.ScopedComponent;

import com.google.android.gms.internal.measurement.zzfp;
import com.google.android.gms.internal.measurement.zzfr;
import com.google.android.gms.internal.measurement.zzgi;
import com.google.android.gms.internal.measurement.zzgk;
import com.google.android.gms.internal.measurement.zzkb;
import com.google.android.gms.internal.measurement.zznz;
import com.google.android.gms.measurement.internal.zzag;
import com.google.android.gms.measurement.internal.zzdt;
import com.google.android.gms.measurement.internal.zzdu;
import com.google.android.gms.measurement.internal.zzkv;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class EventFilterState {
    public final String appId;
    public final boolean isNew;
    public final BitSet setBits;
    /**
     * Filter id (Integer) to the largest event time seen, in whole seconds (Long).
     */
    public final Map timestamps;
    public final BitSet valueBits;
    public final FilterEvaluator owner;
    /**
     * Null for a new state; toProto then writes no filter into the message.
     */
    public zzgi filter;
    /**
     * Filter id to the list of sequence times in seconds; a restored state seeds each list with
     * one value.
     */
    public final CompactMap timestampLists;

    public EventFilterState(FilterEvaluator evaluator, String appId) {
        this.owner = evaluator;
        this.appId = appId;
        this.isNew = true;
        this.setBits = new BitSet();
        this.valueBits = new BitSet();
        this.timestamps = new CompactMap(0, 0);
        this.timestampLists = new CompactMap(0, 0);
    }

    public final zzfp toProto(int index) {
        List list;
        zzkb protoBuilder = zzfp.r();
        protoBuilder.g();
        zzfp.v((zzfp) protoBuilder.b, index);
        protoBuilder.g();
        zzfp.y((zzfp) protoBuilder.b, this.isNew);
        zzgi filter = this.filter;
        if (filter != null) {
            protoBuilder.g();
            zzfp.x((zzfp) protoBuilder.b, filter);
        }
        zzkb resultsBuilder = zzgi.v();
        ArrayList setList = zzkv.G(this.setBits);
        resultsBuilder.g();
        zzgi.F((zzgi) resultsBuilder.b, setList);
        ArrayList valueList = zzkv.G(this.valueBits);
        resultsBuilder.g();
        zzgi.D((zzgi) resultsBuilder.b, valueList);
        Map map = this.timestamps;
        // Null only when the restoring constructor was handed a null map; then no timestamp
        // entries are set on the results.
        if (map == null) {
            list = null;
        } else {
            list = new ArrayList(map.size());
            for (Object key : map.keySet()) {
                int intValue = ((Integer) key).intValue();
                Long l = (Long) map.get((Integer) key);
                // Ids whose stored value is null are left out of the output.
                if (l != null) {
                    zzkb entryBuilder = zzfr.s();
                    entryBuilder.g();
                    zzfr.u((zzfr) entryBuilder.b, intValue);
                    long longValue = l.longValue();
                    entryBuilder.g();
                    zzfr.v((zzfr) entryBuilder.b, longValue);
                    list.add((zzfr) entryBuilder.e());
                }
            }
        }
        if (list != null) {
            resultsBuilder.g();
            zzgi.H((zzgi) resultsBuilder.b, list);
        }
        CompactMap lists = this.timestampLists;
        if (lists == null) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList(lists.count);
            for (Object key : (CompactKeySet) lists.keySet()) {
                zzkb listBuilder = zzgk.t();
                int intValue2 = ((Integer) key).intValue();
                listBuilder.g();
                zzgk.w((zzgk) listBuilder.b, intValue2);
                List timestampList = (List) lists.getOrDefault(Integer.valueOf(intValue2), null);
                if (timestampList != null) {
                    // Sorts the live list in place, so the state itself is reordered too: [9, 4,
                    // 7] becomes [4, 7, 9] both in the message and in timestampLists.
                    Collections.sort(timestampList);
                    listBuilder.g();
                    zzgk.x((zzgk) listBuilder.b, timestampList);
                }
                // An entry is added even when the id maps to a null list; it then carries only the
                // id.
                list.add((zzgk) listBuilder.e());
            }
        }
        resultsBuilder.g();
        zzgi.K((zzgi) resultsBuilder.b, (List) list);
        protoBuilder.g();
        zzfp.w((zzfp) protoBuilder.b, (zzgi) resultsBuilder.e());
        return (zzfp) protoBuilder.e();
    }

    /**
     * Each outcome field is applied only when it is non-null, so a null field leaves the earlier
     * result for that filter id unchanged.
     */
    public final void update(FilterOutcome outcome) {
        int filterId = outcome.filterId();
        Boolean matchValue = outcome.matchValue;
        if (matchValue != null) {
            // BitSet.set with a boolean clears the bit on false, so a later false result
            // overwrites an earlier true one.
            this.valueBits.set(filterId, matchValue.booleanValue());
        }
        Boolean setValue = outcome.setValue;
        if (setValue != null) {
            this.setBits.set(filterId, setValue.booleanValue());
        }
        if (outcome.eventTimestamp != null) {
            Integer key = Integer.valueOf(filterId);
            Map map = this.timestamps;
            Long l = (Long) map.get(key);
            // Milliseconds become whole seconds by integer division, and only a larger value
            // replaces the stored one: with 2 stored, 1999 ms gives 1 and is ignored, while 3500
            // ms gives 3 and is kept.
            long seconds = outcome.eventTimestamp / 1000;
            if (l == null || seconds > l) {
                map.put(key, Long.valueOf(seconds));
            }
        }
        if (outcome.sequenceTimestamp != null) {
            Integer listKey = Integer.valueOf(filterId);
            CompactMapBase lists = this.timestampLists;
            List list = (List) lists.getOrDefault(listKey, null);
            if (list == null) {
                list = new ArrayList();
                lists.put(listKey, list);
            }
            // A clearing outcome empties the list before the new time is added, so only that time
            // remains.
            if (outcome.clearsAll()) {
                list.clear();
            }
            zznz.a();
            ScopedComponent component = this.owner;
            // A second way to clear, used only when flag V is enabled in the config for this app
            // id and the outcome reports clearsScoped.
            if (((com.google.android.gms.measurement.internal.zzfr) component.host).g.s(this.appId, zzdu.V) && outcome.clearsScoped()) {
                list.clear();
            }
            zznz.a();
            zzag config = ((com.google.android.gms.measurement.internal.zzfr) component.host).g;
            zzdt flag = zzdu.V;
            String id = this.appId;
            // With flag V enabled, duplicate seconds are not added: with [5] stored, 5400 ms gives
            // 5 and the list stays [5]. Without the flag, each call appends, duplicates included.
            if (config.s(id, flag)) {
                Long sequence = outcome.sequenceTimestamp;
                long sequenceSeconds = sequence.longValue() / 1000;
                if (list.contains(Long.valueOf(sequenceSeconds))) {
                    return;
                }
                list.add(Long.valueOf(sequenceSeconds));
                return;
            }
            list.add(Long.valueOf(outcome.sequenceTimestamp.longValue() / 1000));
        }
    }

    /**
     * The bit sets and the timestamps map are stored by reference, not copied. Each
     * firstTimestamps entry becomes a one-element list under the same id.
     */
    public EventFilterState(FilterEvaluator evaluator, String appId, zzgi filter, BitSet setBits, BitSet valueBits, CompactMap timestamps, CompactMap firstTimestamps) {
        this.owner = evaluator;
        this.appId = appId;
        this.setBits = setBits;
        this.valueBits = valueBits;
        this.timestamps = timestamps;
        this.timestampLists = new CompactMap(0, 0);
        for (Object key : (CompactKeySet) firstTimestamps.keySet()) {
            int intValue = ((Integer) key).intValue();
            ArrayList arrayList = new ArrayList();
            arrayList.add((Long) firstTimestamps.getOrDefault(Integer.valueOf(intValue), null));
            this.timestampLists.put(Integer.valueOf(intValue), arrayList);
        }
        // Marks the state as restored; toProto writes this flag into the message.
        this.isNew = false;
        this.filter = filter;
    }
}
