package app.integrity;

import attestation.AttestationManager;
import attestation.AttestationManagerFactory;
import attestation.AttestationRequest;
import attestation.AttestationResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import async.AsyncResult;
import async.AsyncTasks;

import core.PlatformApp;

import exchange.AccessToken;
import exchange.ExchangeClient;
import exchange.RetryPolicy;
import exchange.TokenResponse;

import provider.AppToken;
import provider.TokenProvider;

/**
 * Gets an app token in order: fetch a server challenge, request an attestation token with it as
 * nonce, then exchange that token.
 */
public class IntegrityTokenClient implements TokenProvider {

  private final String projectNumber;
  private final AttestationManager requestFactory;
  private final ExchangeClient challengeHelper;
  private final ExecutorService executor;
  private final RetryPolicy codec;

  /**
   * Collaborators are injected here; the public constructor builds default ones from the app.
   */
  IntegrityTokenClient(
      String projectNumber,
      AttestationManager requestFactory,
      ExchangeClient challengeHelper,
      ExecutorService executorService,
      RetryPolicy codec) {
    this.projectNumber = projectNumber;
    this.requestFactory = requestFactory;
    this.challengeHelper = challengeHelper;
    this.executor = executorService;
    this.codec = codec;
  }

  public IntegrityTokenClient(PlatformApp app) {
    this(
        app.getOptions().getProjectNumber(),
        AttestationManagerFactory.create(app.getContext()),
        new ExchangeClient(app),
        Executors.newCachedThreadPool(),
        new RetryPolicy());
  }

  private AsyncResult<AttestationResponse> fetchChallenge() {
    EmptyJsonRequest challengeRequest = new EmptyJsonRequest();
    // The blocking challenge call runs on the executor; its parsed result then starts the
    // attestation request.
    return AsyncTasks.call(executor, () -> requestChallenge(challengeRequest))
        .thenCompose(challengeResponse -> requestToken(challengeResponse));
  }

  private ChallengeResponse requestChallenge(EmptyJsonRequest requestBody) throws Exception {
    String responseBody =
        challengeHelper.generateChallenge(requestBody.toJson().getBytes("UTF-8"), codec);
    return ChallengeResponse.parse(responseBody);
  }

  private AsyncResult<AttestationResponse> requestToken(ChallengeResponse challengeResponse) throws Exception {
    // Long.parseLong throws NumberFormatException unless projectNumber is a decimal number that
    // fits in a long.
    return requestFactory.requestToken(
        AttestationRequest.builder()
            .setProjectNumber(Long.parseLong(projectNumber))
            .setNonce(challengeResponse.getChallenge())
            .build());
  }

  /**
   * Blocking network call; buildTokenRequest runs it on the executor rather than on the caller's
   * thread.
   */
  private TokenResponse sendTokenRequest(IntegrityTokenRequest integrityTokenRequest)
      throws Exception {
    return challengeHelper.exchangeToken(
        integrityTokenRequest.toJson().getBytes("UTF-8"), 3, codec);
  }

  private AsyncResult<TokenResponse> buildTokenRequest(AttestationResponse token)
      throws Exception {
    IntegrityTokenRequest integrityTokenRequest =
        new IntegrityTokenRequest(token.getToken());
    return AsyncTasks.call(executor, () -> sendTokenRequest(integrityTokenRequest));
  }

  private static AsyncResult<AppToken> decodeToken(TokenResponse response)
      throws Exception {
    return AsyncTasks.completed(AccessToken.fromResponse(response));
  }

  /**
   * Each stage starts only after the previous one has produced its value.
   */
  @Override
  public AsyncResult<AppToken> getToken() {
    return fetchChallenge()
        .thenCompose(response -> buildTokenRequest(response))
        .thenCompose(response -> decodeToken(response));
  }
}
