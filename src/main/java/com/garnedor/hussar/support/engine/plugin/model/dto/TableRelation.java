package com.garnedor.hussar.support.engine.plugin.model.dto;

import com.google.common.collect.ImmutableList;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;

import java.util.List;

/**
 * 表关联关系
 *
 */
public class TableRelation {
	private Long leftTableId;
	private Long rightTableId;
	private ModelRelation relation;
	private Long rightModelId;

	/**
	 * When built from a tree, the relation and rightModelId describe the right-hand (child) table,
	 * and rightModelId holds the child's relatedId.
	 */
	public TableRelation(Long leftTableId, Long rightTableId, ModelRelation relation,Long rightModelId) {
		this.leftTableId = leftTableId;
		this.rightTableId = rightTableId;
		this.relation = relation;
		this.rightModelId = rightModelId;
	}
	
	/**
	 * ImmutableList.of rejects null elements, so this throws if either table id is null. The
	 * returned list cannot be modified, and the left id always comes first.
	 */
	public List<Long> getTableIds(){
		return ImmutableList.of(leftTableId,rightTableId);
	}

	/**
	 * Getter method for property <tt>leftTableId</tt>.
	 *
	 * @return property value of leftTableId
	 */
	public Long getLeftTableId() {
		return leftTableId;
	}

	/**
	 * Setter method for property <tt>leftTableId</tt>.
	 *
	 * @param leftTableId value to be assigned to property leftTableId
	 */
	public void setLeftTableId(Long leftTableId) {
		this.leftTableId = leftTableId;
	}

	/**
	 * Getter method for property <tt>rightTableId</tt>.
	 *
	 * @return property value of rightTableId
	 */
	public Long getRightTableId() {
		return rightTableId;
	}

	/**
	 * Setter method for property <tt>rightTableId</tt>.
	 *
	 * @param rightTableId value to be assigned to property rightTableId
	 */
	public void setRightTableId(Long rightTableId) {
		this.rightTableId = rightTableId;
	}

	/**
	 * Getter method for property <tt>relation</tt>.
	 *
	 * @return property value of relation
	 */
	public ModelRelation getRelation() {
		return relation;
	}

	/**
	 * Setter method for property <tt>relation</tt>.
	 *
	 * @param relation value to be assigned to property relation
	 */
	public void setRelation(ModelRelation relation) {
		this.relation = relation;
	}

	/**
	 * Getter method for property <tt>rightModelId</tt>.
	 *
	 * @return property value of rightModelId
	 */
	public Long getRightModelId() {
		return rightModelId;
	}

	/**
	 * Setter method for property <tt>rightModelId</tt>.
	 *
	 * @param rightModelId value to be assigned to property rightModelId
	 */
	public void setRightModelId(Long rightModelId) {
		this.rightModelId = rightModelId;
	}
}
