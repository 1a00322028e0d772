package com.norvitix.entity;

/**
 * Three counters only; each numeric suffix matches the meaning in its trailing comment.
 */
public class BlogNum {
	public int total0;// 关注
	public int total1;// 发言数量
	public int total2;// 粉丝数量
}
