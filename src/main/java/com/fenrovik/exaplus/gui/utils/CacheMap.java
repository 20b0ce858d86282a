package com.fenrovik.exaplus.gui.utils;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.WeakHashMap;

/**
<p>
A WeakHashMap that additionally keeps soft references to the most recently used keys,
so that the last used entries won't be garbage collected immediately.
</p>

<p>
Implementation details:
A linked list of SoftReference objects is maintained indicating the order in which the keys
were used (inserted or read). The linked list length is limited to a specified maximum cache length;
when it is full, the least recently used key is dropped from the list.
</p>
*/
public class CacheMap <K, V> extends WeakHashMap<K,V>{

    /**
     * @param nSoftReferences length of LRU elements cache which will not be removed from this map immediately
     */
    public CacheMap(int nSoftReferences){
        // Zero is allowed and turns the soft-reference cache off.
        if (nSoftReferences < 0) throw new IllegalArgumentException("nSoftReferences = "+nSoftReferences);
        this.nSoftReferences = nSoftReferences;
    }

    @Override public V put(final K key, final V value){
        cache(key);
        return super.put(key, value);
    }

    @Override public V get(final Object key){
        // The key is cast unchecked to K; a key of another type can still fail in key.equals
        // inside cache, and a null key fails there with a NullPointerException.
        cache(cast(key));
        return super.get(key);
    }

    /** Can be dangerous due to <tt>ClassCastException</tt>, but still will bring an error message */
    @SuppressWarnings("unchecked")
    private static <T> T cast(final Object obj){
        return (T) obj;
    }
    
    /**
     * Moves key to the front of the LRU list, dropping entries whose referents were already
     * collected along the way.
     */
    private void cache(K key) {
        for (Iterator<SoftReference<K>> cacheIterator = cache.iterator(); cacheIterator.hasNext();) {
            SoftReference<K> softReference = cacheIterator.next();
            boolean mustRemove = false;
            if (softReference!=null) {
                K kk = softReference.get();
                mustRemove = kk==null;
                if (!mustRemove) { //==> not null
                    // A key already cached keeps its existing SoftReference and is only moved to
                    // the front.
                    if (key.equals(kk)) { //==> was already there
                        cacheIterator.remove();
                        cache.add(0, softReference); //let's move the already (re)used key forward
                        return;
                    }
                }
            }
            if (mustRemove) cacheIterator.remove();
        }

        int lCache = cache.size();
        // List is full: the least recently used key at the tail is dropped before the new one is
        // added, keeping the length at most nSoftReferences.
        if (lCache==nSoftReferences) {
            // With nSoftReferences of 0 nothing is ever cached.
            if (lCache==0) return; //can be zero if disabled
            cache.removeLast();
        }
        cache.add(0, new SoftReference<K>(key));
    }

    private final LinkedList<SoftReference<K>> cache = new LinkedList<SoftReference<K>>();

    private final int nSoftReferences;
}
