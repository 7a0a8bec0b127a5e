/*
 * Singly linked FIFO of WaiterNode items; dequeue returns null when empty.
 */
package com.valsalia.storage;

class FileQueue {
	protected WaiterNode head=null;
	protected WaiterNode tail=null;

	protected void enqueue(WaiterNode item){
		if(tail==null){
			tail=item;
			head=item;
		}else{
			tail.next=item;
			tail=item;
		}
	}

	protected WaiterNode dequeue(){
		if(head==null)
			return null;
		WaiterNode result=head;
		head=head.next;
		if(head==null)
			tail=null;

		// Cleared so a dequeued node can be enqueued again without carrying its old successor.
		result.next=null;
		return result;
	}
}
