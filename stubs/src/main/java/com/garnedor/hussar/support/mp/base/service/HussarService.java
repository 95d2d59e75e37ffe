/** Stand-in for the platform's HussarService: the MyBatis-Plus service interface. */
package com.garnedor.hussar.support.mp.base.service;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * Base service of the platform's entities.
 */
public interface HussarService<T> extends IService<T> {
}
