/*
 * Wraps a LinkedBlockingQueue of fixed capacity and makes every insert evict the oldest element
 * when the queue is full, so producers rarely block or fail. A canAddIn switch (stopAddIn,
 * resumeAddIn) turns all inserts off while reads and removals keep working. Blocking calls go to
 * the LinkedBlockingQueue. Non-blocking fallbacks apply only if a subclass stores another Queue
 * type in the protected queue field.
 */
package dhq.common.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 有界队列类,为原先队列提供有界保护，防止其溢出
 * 1.如果原先的队列具备阻塞功能，则此队列将继承其阻塞特性
 * 2.如果此队列满，则抛弃老消息
 *
 * @param <E>
 *
 */
public class LimitBlockingQueue<E> implements Queue<E> {

	/**
	 * limit must be positive, since LinkedBlockingQueue rejects a capacity of zero or less.
	 */
	public LimitBlockingQueue(int limit) {
		this.limit = limit;
		queue = new LinkedBlockingQueue<E>(limit);
		canAddIn = true;
	}

	protected Queue<E> queue;
	protected int limit;


	@Override
	public boolean offer(E o) {
		// For limit 2 holding A and B, offer(C) polls A and leaves B and C, returning true. While
		// stopped it returns false and changes nothing.
		if(!canAddIn) return false;
		if (queue.size() >= limit) {
			queue.poll();
		}
		return queue.offer(o);
	}

	/**
	 * Eviction comes first, so the timed offer waits only if other producers refilled the queue in
	 * between.
	 */
	public boolean offer(E o, long timeout, TimeUnit unit) throws InterruptedException {
		if(!canAddIn) return false;
		if (queue.size() >= limit) {
			queue.poll();
		}

		boolean ret = false;
		if ((queue instanceof LinkedBlockingQueue<?>))
			ret = ((LinkedBlockingQueue<E>) queue).offer(o, timeout, unit);
		else
			ret = queue.offer(o);
		return ret;
	}

	/**
	 * Returns silently while stopped, so callers cannot tell the element was dropped.
	 */
	public void put(E o) throws InterruptedException {
		if(!canAddIn) return;
		if (queue.size() >= limit) {
			queue.poll();
		}
		if ((queue instanceof LinkedBlockingQueue<?>)) {
			((LinkedBlockingQueue<E>) queue).put(o);
		} else {
			queue.offer(o);
		}
	}

	boolean canAddIn = true;
	public void stopAddIn() {
		canAddIn = false;
	}
	public void resumeAddIn() {
		canAddIn = true;
	}

	@Override
	public E poll() {
		return queue.poll();
	}

	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		if ((queue instanceof LinkedBlockingQueue<?>)) {
			return ((LinkedBlockingQueue<E>) queue).poll(timeout, unit);
		} else {
			return queue.poll();
		}
	}

	/**
	 * The fallback does not block: when empty it sleeps 10 ms and returns null, which callers must
	 * handle.
	 */
	public E take() throws InterruptedException {
		if ((queue instanceof LinkedBlockingQueue<?>)) {
			return ((LinkedBlockingQueue<E>) queue).take();
		} else {
			E e = queue.poll();
			if (e == null) Thread.sleep(10);
			return e;
		}
	}

	public Queue<E> getQueue() {
		return queue;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Unlike offer, a stopped queue throws IllegalStateException here.
	 */
	@Override
	public boolean add(E o) {
		if(!canAddIn) throw new IllegalStateException("Add operation is stopped");
		if (queue.size() >= limit) {
			queue.poll();
		}
		return queue.add(o);
	}

	@Override
	public E element() {
		return queue.element();
	}

	@Override
	public E peek() {
		return queue.peek();
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public int size() {
		return queue.size();
	}

	@Override
	public E remove() {
		return queue.remove();
	}

	/**
	 * Eviction runs for each element, so with limit 3, adding 1 through 5 leaves 3, 4 and 5. A
	 * rejected offer returns false, and the elements already added stay.
	 */
	@Override
	public boolean addAll(Collection<? extends E> collection) {
		if(!canAddIn) return false;
		for (E e : collection) {
			if (queue.size() >= limit) {
				queue.poll();
			}
			if (!queue.offer(e))
				return false;
		}
		return true;
	}

	@Override
	public void clear() {
		queue.clear();
	}

	@Override
	public boolean contains(Object o) {
		return queue.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return queue.containsAll(collection);
	}

	@Override
	public Iterator<E> iterator() {
		return queue.iterator();
	}

	@Override
	public boolean remove(Object o) {
		return queue.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return queue.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return queue.retainAll(collection);
	}

	@Override
	public Object[] toArray() {
		return queue.toArray();
	}

	@Override
	public <T> T[] toArray(T[] ts) {
		return queue.toArray(ts);
	}

	public int remainingCapacity() {
		if ((queue instanceof LinkedBlockingQueue<?>)) {
			return ((LinkedBlockingQueue<E>) queue).remainingCapacity();
		} else {
			// A queue without a capacity reports no limit here, even though inserts still evict at
			// limit.
			return Integer.MAX_VALUE;
		}
	}

	public int drainTo(Collection<? super E> collection) {
		if ((queue instanceof LinkedBlockingQueue<?>)) {
			return ((LinkedBlockingQueue<E>) queue).drainTo(collection);
		} else {
			int count = 0;
			while (true) {
				E e = queue.poll();
				if (e == null) break;
				collection.add(e);
				count++;
			}
			return count;
		}
	}

	public int drainTo(Collection<? super E> collection, int i) {
		if ((queue instanceof LinkedBlockingQueue<?>)) {
			return ((LinkedBlockingQueue<E>) queue).drainTo(collection, i);
		} else {
			int count;
			for (count = 0; count < i; count++) {
				E e = queue.poll();
				if (e == null) break;
				collection.add(e);
			}
			return count;
		}
	}
}
