package nts.arc.layer.infra.data.jdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.val;
import nts.arc.layer.infra.data.DbConsts;
import nts.arc.layer.infra.data.jdbc.NtsResultSet.NtsResultRecord;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;
import nts.gul.collection.CollectionUtil;
import nts.gul.sql.ParameterizedQuery;
import nts.gul.sql.ParameterizedQuery.Built;

/**
 * プリペアドステートメントのラッパ
 * 
 * <p>
 * SQL文である {@link PreparedStatement} の拡張であり、浅い部分では類似している。
 * プレースホルダの指定、ステートメントの実行など基本的にはJDBCに準じているが、 JDBCのIFよりも親切なものとなっている。
 * 例えば、カーソルの制御などは、JDBCほど面倒ではなく扱うことができる。
 * </p>
 * <p>
 * 主な拡張部分として、独自の型（ {@link GeneralDate} など）の指定ができる。
 * また、{@link ParameterizedQuery} を内部にもつため、 IN-opeで繋げて動的バインドもできる。
 * </p>
 */
public class NtsStatement {
	
	/** SQL文、パラメータ型 */
	private final ParameterizedQuery<ParameterType> query;
	
	/** JDBCプロキシ */
	private final JdbcProxy proxy;

	/** フェッチサイズ (デフォルト => 1000) */
	private int fetchSize = 1000;
	
	/**
	 * ステートメントの生成
	 * 
	 * @param query SQL文
	 * @param proxy {@link JdbcProxy}
	 */
	public NtsStatement(String query, JdbcProxy proxy) {
		// Named parameters are collected here and turned into positional placeholders only when
		// built.
		this.query = new ParameterizedQuery<>(query);
		this.proxy = proxy;
	}
	
	/**
	 * 指定されたパラメータ名のイントパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value Integerパラメータ値
	 * @return ステートメント
	 */
	public NtsStatement paramInt(String name, Integer value) {
		query.setParameter(name, value, ParameterType.INT);
		return this;
	}

	/**
	 * 指定されたパラメータ名のイントパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value Integerパラメータ値リスト
	 * @return ステートメント
	 */
	public NtsStatement paramInt(String name, List<Integer> value) {
		query.setParameter(name, value, ParameterType.INT);
		return this;
	}

	/**
	 * 指定されたパラメータ名のロングパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value ロングパラメータ値
	 * @return ステートメント
	 */
	public NtsStatement paramLong(String name, Long value) {
		query.setParameter(name, value, ParameterType.LONG);
		return this;
	}
	
	/**
	 * 指定されたパラメータ名のロングパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value ロングパラメータ値リスト
	 * @return ステートメント
	 */
	public NtsStatement paramLong(String name, List<Long> value) {
		query.setParameter(name, value, ParameterType.LONG);
		return this;
	}

	/**
	 * 指定されたパラメータ名のダブルパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value Doubleパラメータ値
	 * @return ステートメント
	 */
	public NtsStatement paramDouble(String name, Double value) {
		query.setParameter(name, value, ParameterType.DOUBLE);
		return this;
	}
	
	/**
	 * 指定されたパラメータ名のダブルパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value Doubleパラメータ値リスト
	 * @return ステートメント
	 */
	public NtsStatement paramDouble(String name, List<Double> value) {
		query.setParameter(name, value, ParameterType.DOUBLE);
		return this;
	}

	/**
	 * 指定されたパラメータ名のデシマルパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value BigDecimalパラメータ値
	 * @return ステートメント
	 */
	public NtsStatement paramDecimal(String name, BigDecimal value) {
		query.setParameter(name, value, ParameterType.DECIMAL);
		return this;
	}

	/**
	 * 指定されたパラメータ名のデシマルパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value BigDecimalパラメータ値リスト
	 * @return ステートメント
	 */
	public NtsStatement paramDecimal(String name, List<BigDecimal> value) {
		query.setParameter(name, value, ParameterType.DECIMAL);
		return this;
	}

	/**
	 * 指定されたパラメータ名の年月日パラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value GeneralDateパラメータ値
	 * @return ステートメント
	 */
	public NtsStatement paramDate(String name, GeneralDate value) {
		// Stored as java.sql.Date because DATE.setParam and DATE.toAdHockValue both cast to that
		// type.
		query.setParameter(name, date(value), ParameterType.DATE);
		return this;
	}

	/**
	 * 指定されたパラメータ名の年月日パラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value GeneralDateパラメータ値リスト
	 * @return ステートメント
	 */
	public NtsStatement paramDate(String name, List<GeneralDate> value) {
		// Null elements stay null in the list, but a null list itself fails here, unlike a null
		// single value.
		query.setParameter(name, date(value), ParameterType.DATE);
		return this;
	}

	/**
	 * 指定されたパラメータ名の文字列パラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value 文字列パラメータ値
	 * @return ステートメント
	 */
	public NtsStatement paramString(String name, String value) {
		query.setParameter(name, value, ParameterType.STRING);
		return this;
	}

	/**
	 * 指定されたパラメータ名の文字列パラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value 文字列パラメータ値リスト
	 * @return ステートメント
	 */
	public NtsStatement paramString(String name, List<String> value) {
		query.setParameter(name, value, ParameterType.STRING);
		return this;
	}

	/**
	 * 指定されたパラメータ名の年月日時分秒パラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value GeneralDateTimeパラメータ値
	 * @return ステートメント
	 */
	public NtsStatement paramDateTime(String name, GeneralDateTime value) {
		query.setParameter(name, timestamp(value), ParameterType.DATETIME);
		return this;
	}

	/**
	 * 指定されたパラメータ名のブールパラメータ値を設定する。
	 * 
	 * @param name パラメータ名
	 * @param value ブールパラメータ値
	 * @return ステートメント
	 */
	public NtsStatement paramBoolean(String name, Boolean value) {
		query.setParameter(name, value, ParameterType.BOOLEAN);
		return this;
	}
	
	/**
	 * アドホック実行を指定する。
	 * 
	 * @return ステートメント
	 */
	public NtsStatement adHock() {
		// In ad hoc mode, values are rendered through toAdHockValue. DATETIME and BOOLEAN throw
		// there, so they cannot be combined with this mode.
		query.adHock();
		return this;
	}

	/**
	 * フェッチサイズを設定する
	 * 
	 * @param fetchSize フェッチサイズ
	 * @return ステートメント
	 */
	public NtsStatement fetchSize(int fetchSize) {
		// Read only when a statement is created, so it must be set before execute, getSingle or
		// getList to take effect.
		this.fetchSize = fetchSize;
		return this;
	}
	
	/**
	 * SQLを実行する。
	 * 
	 */
	@SneakyThrows
	public void execute() {
		// The query is built anew on every call, so the same instance can be executed again. Each
		// run opens and closes its own statement.
		Built<ParameterType> builtQuery = query.build();
		try (val statement = createStatement(builtQuery.getSql())) {
			setParams(builtQuery, statement);
			statement.execute();
		}
	}
	
	/**
	 * 対象データを1件取得する。
	 * 
	 * @param <T> Entity
	 * @param converter Entity変換処理
	 * @return 1件のEntity
	 */
	public <T> Optional<T> getSingle(Function<NtsResultRecord, T> converter) {
		return execute(rs -> rs.getSingle(converter));
	}
	
	/**
	 * 対象データを全件取得する。
	 * 
	 * @param <T> Entity
	 * @param converter Entity変換処理
	 * @return 全件のEntityリスト
	 */
	public <T> List<T> getList(Function<NtsResultRecord, T> converter) {
		return execute(rs -> rs.getList(converter));
	}
	
	/** IN句を扱うためのユーティリティ
	 *  */
	public static class In {
		
		/**
		 * ＩＮで連結したパラメタの文字列を作成する
		 * @param inParams - ＩＮのパラメタ
		 * @return プレースホルダをカンマで連結した文字列
		 */
		public static String createParamsString(Collection<?> inParams) {
			// One placeholder per element, so three elements give "?,?,?". An empty collection
			// gives an empty string.
			return inParams.stream().map(x -> "?").collect(Collectors.joining(","));
		}

		/**
		 * パラメタを1000件ずつに分割して処理し、結果をまとめて返す
		 * 
		 * @param source
		 *            - パラメタ
		 * @param subListProcessor
		 *            - 分割したパラメタ毎の処理
		 * @return 全処理結果のリスト
		 */
		public static <P, R> List<R> split(List<P> source, Function<List<P>, List<R>> subListProcessor) {
			List<R> results = new ArrayList<>();
			// Chunks are processed in order and results are appended in that order. For example,
			// 2500 params run as 1000, 1000 and 500.
			CollectionUtil.split(source, DbConsts.MAX_CONDITIONS_OF_IN_STATEMENT, subParams -> {
				results.addAll(subListProcessor.apply(subParams));
			});
			return results;
		}

		/**
		 * 指定位置から順に文字列パラメタをセットする
		 * @param stmt ステートメント
		 * @param startIndex 開始インデックス
		 * @param params パラメタ
		 */
		@SneakyThrows
		public static void setParams(PreparedStatement stmt, int startIndex, List<String> params) {
			// startIndex is the JDBC position of the first value. With startIndex 3 and two
			// params, positions 3 and 4 are filled. Every value is bound as a string.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(startIndex + i, params.get(i));
			}
		}
	}
	
	/**
	 * GeneralDate を SQL Date に変換
	 * 
	 * @param generalDate 独自定義の日付型
	 * @return SQL Date
	 */
	private static Date date(GeneralDate generalDate) {
		// Null passes through as null and is later bound with setNull.
		return generalDate != null ? Date.valueOf(generalDate.localDate()) : null;
	}
	
	/**
	 * GeneralDate のリストを SQL Date のリストに変換
	 * 
	 * @param generalDates 独自定義の日付型のリスト
	 * @return SQL Date のリスト
	 */
	private static List<Date> date(List<GeneralDate> generalDates) {
		return generalDates.stream().map(d -> date(d)).collect(Collectors.toList());
	}
	
	/**
	 * GeneralDateTime を SQL Timestamp に変換
	 * 
	 * @param generalDateTime 独自定義の日時型
	 * @return SQL Timestamp
	 */
	private static Timestamp timestamp(GeneralDateTime generalDateTime) {
		return generalDateTime != null ? Timestamp.valueOf(generalDateTime.localDateTime()) : null;
	}
	
	@SneakyThrows
	private <T> T execute(Function<NtsResultSet, T> reader) {
		Built<ParameterType> builtQuery = query.build();
		try (val statement = createStatement(builtQuery.getSql())) {
			setParams(builtQuery, statement);
			// The result set is fully consumed inside the try block. An NtsResultSet kept past
			// this point would refer to a closed statement.
			return reader.apply(new NtsResultSet(statement.executeQuery()));
		}
	}
	
	@SneakyThrows
	private PreparedStatement createStatement(String sql) {
		// Forward-only and read-only, which suits NtsResultSet because it only ever calls next().
		val statement = proxy.connection().prepareStatement(
				sql
				, ResultSet.TYPE_FORWARD_ONLY
				, ResultSet.CONCUR_READ_ONLY);
		statement.setFetchDirection(ResultSet.FETCH_FORWARD);
		statement.setFetchSize(fetchSize);
		return statement;
	}
	
	/**
	 * 動的バインドの場合にパラメータを設定する
	 * 
	 * @param builtQuery Built<ParameterType>
	 * @param statement PreparedStatement
	 */
	private static void setParams(Built<ParameterType> builtQuery, PreparedStatement statement) {
		int index = 1; // JDBCは index が 1 から始まるため
		// Parameters are bound in the order build returns them, one position each.
		for(val param : builtQuery.getParameters()) {
			param.getParameterType().setParam(statement, index, param.getValue());
			index++;
		}
	}
	
	/**
	 * パラメータの型 (JDBCの設定を定義している)
	 * 
	 */
	enum ParameterType implements nts.gul.sql.ParameterizedQuery.ParameterType {
		
		INT(Types.NUMERIC) {
			@Override
			@SneakyThrows
			public void setParam(PreparedStatement statement, int index, Object value) {
				// The unboxing cast requires an Integer value; any other type throws
				// ClassCastException.
				if(value == null) {
					statement.setNull(index, super.sqlType);
				} else {
					statement.setInt(index, (int) value);
				}
			}
			
			@Override
			public String toAdHockValue(Object value) {
				return String.valueOf(value);
			}
		},

		LONG(Types.NUMERIC) {
			@Override
			@SneakyThrows
			public void setParam(PreparedStatement statement, int index, Object value) {
				if(value == null) {
					statement.setNull(index, super.sqlType);
				} else {
					statement.setLong(index, (long) value);
				}
			}
			
			@Override
			public String toAdHockValue(Object value) {
				return String.valueOf(value);
			}
		},
		
		DOUBLE(Types.NUMERIC) {
			@Override
			@SneakyThrows
			public void setParam(PreparedStatement statement, int index, Object value) {
				if(value == null) {
					statement.setNull(index, super.sqlType);
				} else {
					statement.setDouble(index, (double) value);
				}
			}

			@Override
			public String toAdHockValue(Object value) {
				return String.valueOf(value);
			}
		},

		DECIMAL(Types.NUMERIC) {
			@Override
			@SneakyThrows
			public void setParam(PreparedStatement statement, int index, Object value) {
				if (value == null) {
					statement.setNull(index, super.sqlType);
				} else {
					statement.setBigDecimal(index, (BigDecimal) value);
				}
			}

			@Override
			public String toAdHockValue(Object value) {
				return String.valueOf(value);
			}
		},
		
		DATE(Types.DATE) {
			@Override
			@SneakyThrows
			public void setParam(PreparedStatement statement, int index, Object value) {
				if(value == null) {
					statement.setNull(index, super.sqlType);
				} else {
					statement.setDate(index, (Date) value);
				}
			}

			// Renders a quoted literal in yyyy/MM/dd form.
			@Override
			public String toAdHockValue(Object value) {
				GeneralDate generalDate = GeneralDate.localDate(((Date) value).toLocalDate());
				return "'" + generalDate.toString("yyyy/MM/dd") + "'";
			}
		},
		
		STRING(Types.VARCHAR) {
			@Override
			@SneakyThrows
			public void setParam(PreparedStatement statement, int index, Object value) {
				if(value == null) {
					statement.setNull(index, super.sqlType);
				} else {
					statement.setString(index, (String) value);
				}
			}

			// For example, it's becomes 'it''s'.
			@Override
			public String toAdHockValue(Object value) {
				// 値中のシングルクォートはエスケープして埋め込む
				return "'" + String.valueOf(value).replace("'", "''") + "'";
			}
		},
		
		DATETIME(Types.TIMESTAMP) {
			@Override
			@SneakyThrows
			public void setParam(PreparedStatement statement, int index, Object value) {
				if(value == null) {
					statement.setNull(index, super.sqlType);
				} else {
					statement.setTimestamp(index, (Timestamp) value);
				}
			}

			@Override
			public String toAdHockValue(Object value) {
				// No literal form exists for this type, so ad hoc execution with it always throws.
				throw new RuntimeException("unknown type: " + this + " (value:" + value + ")");
			}
		},
		
		BOOLEAN(Types.BOOLEAN) {
			@Override
			@SneakyThrows
			public void setParam(PreparedStatement statement, int index, Object value) {
				if(value == null) {
					statement.setNull(index, super.sqlType);
				} else {
					statement.setBoolean(index, (boolean) value);
				}
			}

			@Override
			public String toAdHockValue(Object value) {
				throw new RuntimeException("unknown type: " + this + " (value:" + value + ")");
			}
		};

		/** JDBCのSQL型 */
		private final int sqlType;
		
		ParameterType(int sqlType) {
			this.sqlType = sqlType;
		}
		
		/**
		 * Each constant binds through its own JDBC setter. A null value is always bound with
		 * setNull using the constant's sqlType.
		 */
		public abstract void setParam(PreparedStatement statement, int index, Object value);
		
		@Override
		public abstract String toAdHockValue(Object value);
	}
}
