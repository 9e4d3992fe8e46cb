// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.collections;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set that cannot be changed after it is made.
 */
public final class ImmutableSet<E> extends AbstractSet<E> {

    public final Set<E> elements;

    @SafeVarargs
    public ImmutableSet(E... elements) {
        this.elements = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
