package com.icafe4j.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

//This class is implementation of SoftReference HashMap
public class SoftHashMap<K, V> extends AbstractMap<K, V> {
	
	// The internal HashMap that will hold the SoftReference.
	private final Map<K, SoftReference<V>> hash = new HashMap<K, SoftReference<V>>();
	// The ReferenceQueue is polled to find stale SoftReferences.
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();
	// A reverseLookup for faster polling the queue
	private final Map<SoftReference<V>, K> reverseLookup = new HashMap<SoftReference<V>, K>();
	
	   // See if any of the SoftReferences have become stale.
    private void expungeStaleEntries() {
        // Each reference the GC has queued is mapped back to its key, and both maps drop that
        // entry together so they stay in step.
        Reference<? extends V> ref;
        while ((ref = queue.poll()) != null) {
            // A reference already dropped (replaced, removed or cleared) has no reverse entry and
            // must not remove the null key's live entry.
            if (reverseLookup.containsKey(ref)) {
                hash.remove(reverseLookup.remove(ref));
            }
        }
    }
    
	@Override
	public void clear() {
		// Both maps are cleared together so no reverse entry outlives its entry in hash.
		hash.clear();
		reverseLookup.clear();
	}
	
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		// Returns a snapshot, not a live view. Values collected before the loop are left out, and
		// each returned entry holds its value strongly while the set is kept.
		expungeStaleEntries();
		Set<Map.Entry<K, V>> result = new LinkedHashSet<Map.Entry<K, V>>();
		for (final Map.Entry<K, SoftReference<V>> entry : hash.entrySet()) {
			final V value = entry.getValue().get();
			if (value != null) {
				result.add(new Map.Entry<K, V>() {

					@Override
					public K getKey() {
						return entry.getKey();
					}

					@Override
					public V getValue() {
						return value;
					}

					@Override
					public V setValue(V newValue) {
						// Writes a new soft reference, registered with the queue, through to the
						// backing map, and moves the reverse entry from the old reference to it.
						SoftReference<V> ref = new SoftReference<V>(newValue, queue);
						reverseLookup.remove(entry.setValue(ref));
						reverseLookup.put(ref, entry.getKey());
						return value;
					}

				});
			}
		}
		return result;
	}

	@Override
	public V get(Object key) {
		V result = null;
		// A null result means either no entry or a collected value. A collected value found here
		// is removed at once rather than waiting for the queue.
		expungeStaleEntries();
		// We get the SoftReference represented by that key
		SoftReference<V> softRef = hash.get(key);
		if (softRef != null) {
			// From the SoftReference we get the value, which can be
			// null if it has been garbage collected
			result = softRef.get();
			if (result == null) {
				// If the value has been garbage collected, remove the
				// entry from the HashMap.
				hash.remove(key);
				reverseLookup.remove(softRef);
			}
		}
		return result;
	}

	@Override
	public V put(K key, V value) {
		// Check if there are items removed by GC
		expungeStaleEntries();
		// Registering with the queue lets a later expunge find this key once the value is
		// collected.
		SoftReference<V> ref = new SoftReference<V>(value, queue);
		reverseLookup.put(ref, key);
		SoftReference<V> softRef = hash.put(key, ref);
		//previous value null means the item was not in the HashMap, or it
		//had been garbage collected
		if (softRef == null) {
			return null;
		}
		// The old reference's reverse entry is dropped, so its later collection cannot remove the
		// key that now holds the new value.
		reverseLookup.remove(softRef);
		return softRef.get();
	}

	@Override
	public V remove(Object key) {
		expungeStaleEntries();
		// Returns the previous value only if it is still reachable. Otherwise it returns null,
		// just as for a missing key.
		SoftReference<V> softRef = hash.remove(key);
		if (softRef == null) {
			return null;
		}
		reverseLookup.remove(softRef);
		return softRef.get();
	}

	@Override
	public int size() {
		// The count can still include values already cleared but not yet placed on the queue.
		expungeStaleEntries();
		return hash.size();
	}

}
