package com.garnedor.hussar.support.engine.plugin.model.dto;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据模型树，用于显示关联关系
 *
 */
public class ModelStructure {
	/**
	 * Key that joins this node to its columns and to child relationships, whose parentId holds
	 * this value.
	 */
	private Long relatedId;
	private Long tableId;//表ID
	private ModelRelation relation;//关联表关系
	private String paramName;//参数名称
	private String parentPath;
	/**
	 * Both lists start empty, so addChildren works at once. After setChildren(null), addChildren
	 * throws.
	 */
	private List<ModelColumns> columns = new ArrayList<>();
	private List<ModelStructure> children = new ArrayList<>();
	private String tfmodelId;
	/**
	 * 根据关系对象，创建模型结构
	 * @param relationship
	 * @return
	 */
	public static ModelStructure create(ModelRelationship relationship) {
		// Copies the relationship's own fields only. Columns and children stay empty until the
		// assembler fills them.
		ModelStructure modelStructure = new ModelStructure();
		modelStructure.setTableId(relationship.getTableId());
		modelStructure.setRelatedId(relationship.getRelatedId());
		modelStructure.setRelation(relationship.getRelation());
		modelStructure.setParamName(relationship.getParamName());
		modelStructure.setTfmodelId(relationship.getTfmodelId());
		modelStructure.setParentPath(relationship.getParentPath());
		return modelStructure;
	}
	
	public void addChildren(ModelStructure modelStructure) {
		children.add(modelStructure);
	}
	
	/**
	 * Flattens the tree depth-first into parent-to-child pairs, taking the relation and relatedId
	 * from the child. A node with no children returns null, not an empty list. Example: root 1
	 * with children 2 (which has child 4) and 3 gives (1,2), (2,4), (1,3). Each pair comes before
	 * the pairs of its child's subtree.
	 */
	public List<TableRelation> getTableRelation(){
		if(HussarUtils.isEmpty(children)) {
			return null;
		}
		List<TableRelation> results = new ArrayList<>();
		children.forEach(child->{
			results.add(new TableRelation(tableId,child.tableId,child.getRelation(),child.getRelatedId()));
			List<TableRelation> childRelations = child.getTableRelation();
			if(HussarUtils.isNotEmpty(childRelations)) {
				results.addAll(childRelations);
			}
		});
		return results;
	}

	/**
	 * Getter method for property <tt>relatedId</tt>.
	 *
	 * @return property value of relatedId
	 */
	public Long getRelatedId() {
		return relatedId;
	}

	/**
	 * Setter method for property <tt>relatedId</tt>.
	 *
	 * @param relatedId value to be assigned to property relatedId
	 */
	public void setRelatedId(Long relatedId) {
		this.relatedId = relatedId;
	}

	/**
	 * Getter method for property <tt>tableId</tt>.
	 *
	 * @return property value of tableId
	 */
	public Long getTableId() {
		return tableId;
	}

	/**
	 * Setter method for property <tt>tableId</tt>.
	 *
	 * @param tableId value to be assigned to property tableId
	 */
	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	/**
	 * Getter method for property <tt>columns</tt>.
	 *
	 * @return property value of columns
	 */
	public List<ModelColumns> getColumns() {
		return columns;
	}

	/**
	 * Setter method for property <tt>columns</tt>.
	 *
	 * @param columns value to be assigned to property columns
	 */
	public void setColumns(List<ModelColumns> columns) {
		this.columns = columns;
	}

	/**
	 * Getter method for property <tt>children</tt>.
	 *
	 * @return property value of children
	 */
	public List<ModelStructure> getChildren() {
		return children;
	}

	/**
	 * Setter method for property <tt>children</tt>.
	 *
	 * @param children value to be assigned to property children
	 */
	public void setChildren(List<ModelStructure> children) {
		this.children = children;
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
	 * Getter method for property <tt>paramName</tt>.
	 *
	 * @return property value of paramName
	 */
	public String getParamName() {
		return paramName;
	}

	/**
	 * Setter method for property <tt>paramName</tt>.
	 *
	 * @param paramName value to be assigned to property paramName
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

    public void setTfmodelId(String tfmodelId) {
        this.tfmodelId = tfmodelId;
    }

    public String getTfmodelId() {
        return tfmodelId;
    }

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
}
