/*
 * Groups rows [begin, end) in parallel by splitting the range in halves until it holds at most
 * TASK_MAX_SIZE rows, grouping each piece into its own map, and merging maps on the way back up.
 */
package com.renvetro.ets;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RecursiveTask;

public class GroupFjTask extends RecursiveTask<Map<GroupKey, Group>>  {
	static int TASK_MAX_SIZE = 1500000;

	private static final long serialVersionUID = 8007811609464262472L;
	
	Content content;
	int begin;
	int end;
	
	public GroupFjTask(Content content, int begin, int end) {
		this.content = content;
		this.begin = begin;
		this.end = end;
	}
	
	@Override
	protected Map<GroupKey, Group> compute() {
		if(end - begin > TASK_MAX_SIZE) {
			// E.g. 0..4,000,000 splits into two halves of 2,000,000, each split again into
			// 1,000,000-row leaves.
			int middle = (begin + end)/2;
			GroupFjTask left = new GroupFjTask(content, begin, middle);
			GroupFjTask right = new GroupFjTask(content, middle, end);
			right.fork();
			left.fork();
			Map<GroupKey, Group> leftGroupMap = left.join();
			Map<GroupKey, Group> rightGroupMap = right.join();
			// The left map absorbs the right, so a merged group keeps the lower keyPos.
			return Group.mergeGroupMap(content, leftGroupMap, rightGroupMap);
		} else {
			Map<GroupKey, Group> groupMap = new HashMap<>(1428571);
		 	for(int i=begin; i < end; i++) {
		 		GroupKey key = new GroupKey();
		 		key.key = content.index.getByteKey(content.raw, i);
		 		Group group = groupMap.get(key);
		 		if(group == null) {
		 			group = new Group(i);
		 			groupMap.put(key, group);
		 		}
		 		group.add(content, i);
		 	}
		 	return groupMap;
		}
	}
}
