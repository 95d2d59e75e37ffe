/*
 * Saves a named relationship with two joins through RelationshipService, reads it back by name and
 * by id, then re-saves it under the same id with one different join. join() builds a one-to-many
 * left join from flat pairs of column ids. shape() turns a read-back relationship into strings
 * that can be compared. The final count on engine_relationship_on shows the re-save deleted the on
 * rows of the joins it replaced.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.enums.JoinTypeEnum;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.api.enums.OperatorType;
import com.garnedor.hussar.support.engine.api.model.RelationshipDto;
import com.garnedor.hussar.support.engine.api.model.RelationshipJoinDto;
import com.garnedor.hussar.support.engine.api.model.RelationshipOnDto;
import com.garnedor.hussar.support.engine.api.service.RelationshipService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Relationship models saved and read through RelationshipService.
 */
class RelationshipServiceTest extends EngineTestSupport {

    @Autowired
    private RelationshipService relationshipService;

    /**
     * onColumns is read as left, right pairs: 11, 12, 13, 14 gives the ons 11-12 and 13-14, and an
     * odd count would index past the end.
     */
    private static RelationshipJoinDto join(long left, long right, long... onColumns) {
        RelationshipJoinDto join = new RelationshipJoinDto();
        join.setLeftTableId(left);
        join.setRightTableId(right);
        join.setRelation(ModelRelation.ONE_N);
        join.setJoinType(JoinTypeEnum.LEFT_JOIN);
        join.setOnDtoList(new ArrayList<>());
        for (int i = 0; i < onColumns.length; i += 2) {
            RelationshipOnDto on = new RelationshipOnDto();
            on.setLeftColumnId(onColumns[i]);
            on.setRightColumnId(onColumns[i + 1]);
            on.setOperatorType(OperatorType.EQ);
            join.getOnDtoList().add(on);
        }
        return join;
    }

    @Test
    void savesJoinsWithOnsAndReplacesThemOnResave() {
        // Table ids come from uid(); t1 is the left table of both joins.
        long t1 = Long.parseLong(uid());
        long t2 = Long.parseLong(uid());
        long t3 = Long.parseLong(uid());
        String name = "rel_" + t1;
        RelationshipDto dto = new RelationshipDto();
        dto.setModelName(name);
        // Two joins from t1: one to t2 with two ons and one to t3 with a single on.
        dto.setJoinDtoList(Arrays.asList(join(t1, t2, 11, 12, 13, 14), join(t1, t3, 15, 16)));
        assertThat(relationshipService.saveRelationship(dto)).isTrue();

        RelationshipDto byName = relationshipService.getRelationshipByName(name);
        // The id from the by-name read drives the by-id read, so both paths are compared on the
        // same record.
        RelationshipDto byId = relationshipService.getRelationshipById(byName.getId());
        for (RelationshipDto read : Arrays.asList(byName, byId)) {
            assertThat(read.getModelName()).isEqualTo(name);
            // Every join read back carries the relationship's id as its model id.
            assertThat(read.getJoinDtoList()).allSatisfy(j -> assertThat(j.getModelId()).isEqualTo(byName.getId()));
            assertThat(shape(read)).containsExactlyInAnyOrder(t2 + ":11-12,13-14", t3 + ":15-16");
        }

        // With the id set, this save updates the existing relationship, as the single remaining
        // join read back by that id shows.
        dto.setId(byId.getId());
        dto.setJoinDtoList(Collections.singletonList(join(t1, t3, 17, 18)));
        relationshipService.saveRelationship(dto);
        // Only the new join remains; both joins saved earlier are gone.
        assertThat(shape(relationshipService.getRelationshipById(byId.getId()))).containsExactly(t3 + ":17-18");
        // byId still holds the joins from before the re-save, so their ids name the old on rows,
        // and none of those may remain.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_relationship_on WHERE join_id IN ("
                + byId.getJoinDtoList().get(0).getId() + "," + byId.getJoinDtoList().get(1).getId() + ")", Integer.class)).isZero();
    }

    /** "rightTableId:left-right,..." of each join with its ons. */
    private static List<String> shape(RelationshipDto relationship) {
        // Ons are sorted inside each join so the string does not depend on read order; the caller
        // compares the joins themselves in any order.
        return relationship.getJoinDtoList().stream().map(j -> j.getRightTableId() + ":" + j.getOnDtoList().stream()
                .map(o -> o.getLeftColumnId() + "-" + o.getRightColumnId()).sorted().collect(Collectors.joining(",")))
                .collect(Collectors.toList());
    }
}
