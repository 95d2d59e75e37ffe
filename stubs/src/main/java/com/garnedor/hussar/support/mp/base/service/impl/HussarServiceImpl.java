/** Stand-in for the platform's HussarServiceImpl: the MyBatis-Plus service implementation. */
package com.garnedor.hussar.support.mp.base.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * Base service implementation over a {@link HussarMapper}.
 */
public class HussarServiceImpl<M extends HussarMapper<T>, T> extends ServiceImpl<M, T> implements HussarService<T> {
}
