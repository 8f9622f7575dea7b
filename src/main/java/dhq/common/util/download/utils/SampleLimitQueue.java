/*
 * Bounded store of download samples keyed by a Long: the queue keeps keys in arrival order and
 * mSamples maps each key to its DownloadSection. offer(key, value) evicts the oldest keys until
 * there is room, then either appends a new key or merges the value into that key's existing
 * section. analyseSamples snapshots the sections in queue order, merges them perGroupNum at a time
 * and returns one size-per-millisecond speed per group. Most other Queue methods act on the key
 * queue alone and leave mSamples untouched.
 */
package dhq.common.util.download.utils;

import dhq.common.util.download.data.DownloadSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SampleLimitQueue implements Queue<Long> {
    protected final Queue<Long> queue;
    /**
     * Section for each key offered with a value; an entry is dropped when its key is evicted by
     * offer.
     */
    protected final ConcurrentHashMap<Long, DownloadSection> mSamples;
    /**
     * Maximum number of keys kept, also used as the initial map capacity.
     */
    protected int limit;
    /**
     * Number of consecutive samples analyseSamples merges into one speed value.
     */
    protected int perGroupNum;

    public SampleLimitQueue(int limit, int perGroupNum) {
        this.limit = limit;
        this.perGroupNum = perGroupNum;
        queue = new ConcurrentLinkedQueue<>();
        mSamples = new ConcurrentHashMap<>(this.limit);
    }

    @Override
    public boolean offer(Long key) {
        return false;
    }

    @Override
    public Long poll() {
        return null;
    }

    public boolean offer(Long key, DownloadSection value) {
        // Evicts the oldest keys while the queue exceeds the limit, or is full and the key is new;
        // a key already present needs no room. E.g. limit 3 holding keys 1,2,3 and new key 4 drops
        // key 1 first.
        while (queue.size() > limit || (queue.size() == limit && !mSamples.containsKey(key))) {
            Long removed = queue.poll();
            if (removed != null)
                mSamples.remove(removed);
        }
        // A new key goes to the tail, so queue order stays oldest-first.
        if (!mSamples.containsKey(key)) {
            mSamples.put(key, value);
            queue.offer(key);
        } else {
            // For a repeated key, sizes add up and the end time moves to the new value's while the
            // original start stays, so the section spans both. E.g. 100 over 0..50 plus 60 ending
            // at 80 gives 160 over 0..80.
            DownloadSection section = mSamples.get(key);
            if (section == null)
                mSamples.put(key, value);
            else {
                section.sectionSizeTotal = section.sectionSizeTotal + value.sectionSizeTotal;
                section.endInMills = value.endInMills;
                mSamples.put(key, section);
            }
        }
        return true;
    }

    /**
     * Returns null when there are no samples, otherwise one speed per group, oldest group first;
     * the array can be empty.
     */
    public Float[] analyseSamples() {
        if (mSamples == null || mSamples.size() == 0)
            return null;
        // Works on copies so that merges made by concurrent offer calls do not shift values
        // mid-calculation; keys that have no section, such as ones added through add, are skipped.
        ConcurrentHashMap<Long, DownloadSection> mCopySamples = new ConcurrentHashMap<>(limit);
        List<Long> ids = new ArrayList<>();
        Long[] keys = queue.toArray(new Long[0]);

        for (Long id : keys) {
            DownloadSection section = mSamples.get(id);
            if (section == null)
                continue;

            DownloadSection cloneSection  = new DownloadSection();

            cloneSection.sectionSizeTotal = section.sectionSizeTotal;
            cloneSection.startInMills = section.startInMills;
            cloneSection.endInMills = section.endInMills;

            ids.add(id);
            mCopySamples.put(id, cloneSection);
        }

        // Samples are merged into groups of perGroupNum; one speed value per group
        List<Float> calculatedSPeeds = new ArrayList<>(ids.size());
        // Accumulator for the current group: start from its first sample, sizes summed, end from
        // its last sample.
        DownloadSection section = new DownloadSection();
        int round = 1;
        int sectionNum = 0;
        for (Long cId : ids) {
            sectionNum++;
            DownloadSection cSection = mCopySamples.get(cId);
            if (round == 1) {
                section.startInMills = cSection.startInMills;
            }
            section.sectionSizeTotal += cSection.sectionSizeTotal;
            // A group closes after perGroupNum samples or at the last sample, so the final group
            // may be smaller. E.g. 5 samples with perGroupNum 2 give groups {1,2}, {3,4} and {5}.
            if (round == perGroupNum || sectionNum == ids.size()) {
                section.endInMills = cSection.endInMills;
                long timeConsumed = section.endInMills - section.startInMills;
                // A group whose duration is zero or negative yields no speed, so the result can
                // hold fewer entries than there are groups.
                if (timeConsumed > 0)
                    calculatedSPeeds.add(section.sectionSizeTotal * 1.0f / timeConsumed);
                section.reset();
                round = 1;
            } else {
                round += 1;
            }
        }
        return calculatedSPeeds.toArray(new Float[0]);
    }

    @Override
    public void clear() {
        mSamples.clear();
        queue.clear();
    }

    public Queue<Long> getQueue() {
        return this.queue;
    }

    public int getLimit() {
        return this.limit;
    }

    @Override
    public boolean add(Long e) {
        return queue.add(e);
    }

    @Override
    public Long element() {
        return queue.element();
    }

    @Override
    public Long peek() {
        return queue.peek();
    }


    @Override
    public boolean isEmpty() {
        return queue.size() == 0;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public Long remove() {
        return queue.remove();
    }

    @Override
    public boolean addAll(Collection<? extends Long> c) {
        return queue.addAll(c);
    }

    @Override
    public boolean contains(Object o) {
        return queue.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return queue.containsAll(c);
    }

    @Override
    public Iterator<Long> iterator() {
        return queue.iterator();
    }

    @Override
    public boolean remove(Object o) {
        return queue.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return queue.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return queue.retainAll(c);
    }

    @Override
    public Object[] toArray() {
        return queue.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return queue.toArray(a);
    }

}
