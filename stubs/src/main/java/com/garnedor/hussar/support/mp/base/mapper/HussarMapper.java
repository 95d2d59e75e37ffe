/** Stand-in for the platform's HussarMapper: the MyBatis-Plus base mapper. */
package com.garnedor.hussar.support.mp.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * Base mapper of the platform's entities.
 */
public interface HussarMapper<T> extends BaseMapper<T> {
}
