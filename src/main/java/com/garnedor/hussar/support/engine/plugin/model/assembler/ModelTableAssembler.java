/*
 * Turns flat lists of join records or relationship records into trees rooted at a master table or
 * master relationship. Each builder recursively finds the records hanging from the current node
 * and removes them from the shared list as it matches them. As a result, every record is attached
 * at most once and the caller's list loses whatever was used, so that list must be mutable.
 */
package com.garnedor.hussar.support.engine.plugin.model.assembler;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.model.RelationshipJoinDto;
import com.garnedor.hussar.support.engine.plugin.model.dto.ModelStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * <p>
 *  根据规则表和规则JOIN，组装成表结构树，转换为ModelTable对象
 *
 */
public class ModelTableAssembler {
	
	private ModelTableAssembler() {}

	public static ModelTableMappingDTO toModelTableMappingDTO(Long masterTableId, List<RelationshipJoinDto> relationJoins) {
		// Searches without removing, so the master table's own joins are still in the list when
		// buildMs looks for them below.
		List<RelationshipJoinDto> roots = findJoinsByLeftId(masterTableId,relationJoins,false);
		if(HussarUtils.isNotEmpty(roots)) {
			// The root node is built from the first matching join's table and carries no join of
			// its own.
			ModelTableMappingDTO table = ModelTableMappingDTO.create(roots.get(0).getLeftTableId().equals(masterTableId)?roots.get(0).getLeftTable():roots.get(0).getRightTable(),null);
			table.addSlaveTables(buildMs(table.getTableId(),relationJoins));
			return table;
		}
		// Returns null when no join starts from the master table, which also covers an empty or
		// null join list.
		return null;
	}

	public static ModelStructure toModelStructure(Map<String, List<ModelRelationship>> relationshipMap, List<ModelColumns> modelColumns) {
		// Expects key master to hold the root relationship first and key ms to hold the others;
		// the ms list is consumed while building.
		return buildMs(relationshipMap.get("master").get(0), relationshipMap.get("ms"),modelColumns);
	}
	
	/**
	 * Creates every child at this level before recursing into any of them; because matched joins
	 * are already removed, recursion stops even if joins form a cycle such as A to B and B to A.
	 */
	private static List<ModelTableMappingDTO> buildMs(long parentTableId, List<RelationshipJoinDto> joinList){
		List<RelationshipJoinDto> joinsUnder = findJoinsByLeftId(parentTableId, joinList);
		if(HussarUtils.isEmpty(joinsUnder)) {
			return null;
		}
		List<ModelTableMappingDTO> results = new ArrayList<>();
		joinsUnder.forEach(join ->{
			results.add(ModelTableMappingDTO.create(join.getLeftTableId().equals(parentTableId)?join.getRightTable():join.getLeftTable(),join));
		});
		results.forEach(right ->{
			right.addSlaveTables(buildMs(right.getTableId(), joinList));
		});
		
		return results;
	}
	
	private static List<RelationshipJoinDto> findJoinsByLeftId(Long tableId, List<RelationshipJoinDto> joinList){
		return findJoinsByLeftId(tableId, joinList, true);
	}
	
	private static List<RelationshipJoinDto> findJoinsByLeftId(Long tableId, List<RelationshipJoinDto> joinList, boolean delete){
		if(HussarUtils.isEmpty(joinList)) {
			return new ArrayList<>();
		}
		// Matching is on the left table id only, so a join is reached from its left side.
		Predicate<RelationshipJoinDto> p = x ->x.getLeftTableId().equals(tableId);
		List<RelationshipJoinDto> leftTables = joinList.stream().filter(p).collect(Collectors.toList());
		
		if(delete) {
			// 移除已匹配的关联，避免重复处理
			joinList.removeIf(p);
		}
		return leftTables;
	}

	private static ModelStructure buildMs(ModelRelationship relationship, List<ModelRelationship> relationships, List<ModelColumns> modelColumns) {
		ModelStructure result = ModelStructure.create(relationship);

		// Columns are matched by relatedId rather than tableId, so two nodes over the same table
		// keep separate column lists.
		result.setColumns(modelColumns.stream().filter(x ->result.getRelatedId().equals(x.getRelatedId())).collect(Collectors.toList()));
		// Example: root relatedId 1, with ms records 2 and 3 under parent 1 and record 4 under
		// parent 2, yields 1 with children 2 (holding 4) and 3.
		List<ModelRelationship> children = findRelationsByParentId(result.getRelatedId(),relationships);
		if(HussarUtils.isEmpty(children)) {
			return result;
		}
		children.forEach(child ->{
			result.addChildren(buildMs(child, relationships,modelColumns));
		});
		return result;
	}
	
	private static List<ModelRelationship> findRelationsByParentId(Long parentId, List<ModelRelationship> relationships){
		if(HussarUtils.isEmpty(relationships)) {
			return new ArrayList<>();
		}
		Predicate<ModelRelationship> p = x ->x.getParentId().equals(parentId);
		List<ModelRelationship> relationsUnder = relationships.stream().filter(p).collect(Collectors.toList());
		// 移除已匹配的关系，避免重复处理
		relationships.removeIf(p);
		return relationsUnder;
	}
	
}
