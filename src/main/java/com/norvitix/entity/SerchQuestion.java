package com.norvitix.entity;

/**
 * One question found by the Q&A search: the same record as a question of the Q&A list.
 */
public class SerchQuestion extends QuestionWeijiejue {
	private static final long serialVersionUID = 1L;
}
